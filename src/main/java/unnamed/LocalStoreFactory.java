/*
 * Lazy initializer for ServiceProvider's API store. Each invoke creates a new LocalApiStore.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LocalStoreFactory extends Lambda implements Function0 {

    public static final LocalStoreFactory INSTANCE = new LocalStoreFactory();

    public LocalStoreFactory() {
        super(0);
    }

    @Override
    public final LocalApiStore invoke() {
        return new LocalApiStore();
    }
}
