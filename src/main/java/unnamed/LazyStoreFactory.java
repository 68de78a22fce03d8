/*
 * Lazy initializer for ServiceProvider's file cache directory. Each invoke builds a new
 * SnapshotDirs from the session cache directory, and ServiceProvider's lazy runs it only once.
 */
package unnamed;

import ai.belmetor.commons.caching.SessionCacheDirectory;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LazyStoreFactory extends Lambda implements Function0 {

    public static final LazyStoreFactory INSTANCE = new LazyStoreFactory();

    public LazyStoreFactory() {
        super(0);
    }

    @Override
    public final SnapshotDirs invoke() {
        ServiceProvider provider = ServiceProvider.INSTANCE;
        SessionCacheDirectory sessionDir = provider.getSessionCacheDirectory();
        return new SnapshotDirs(sessionDir);
    }
}
