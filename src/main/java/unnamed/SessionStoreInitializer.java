/*
 * Zero-argument function behind ComponentProvider's file-cache lazy. Invoke wraps the provider's
 * session cache directory in a new SessionFileCacheDirectory, which the lazy then keeps.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionStoreInitializer extends Lambda implements Function0 {
    public static final SessionStoreInitializer INSTANCE = new SessionStoreInitializer();

    public SessionStoreInitializer() {
        super(0);
    }

    @Override
    public final SessionFileCacheDirectory invoke() {
        return new SessionFileCacheDirectory(ComponentProvider.INSTANCE.getSessionCacheDirectory());
    }
}
