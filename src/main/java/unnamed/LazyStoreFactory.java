package unnamed;

import ai.belmetor.commons.caching.SessionCacheDirectory;

public final class LazyStoreFactory extends iq3 implements wt2 {

    public static final LazyStoreFactory INSTANCE = new LazyStoreFactory();

    public LazyStoreFactory() {
        super(0);
    }

    /**
     * Wraps the session cache directory in a SnapshotDirs. ServiceProvider exposes the result as
     * its FileCacheDirectory.
     */
    @Override
    public final SnapshotDirs invoke() {
        ServiceProvider provider = ServiceProvider.INSTANCE;
        SessionCacheDirectory sessionDir = provider.getSessionCacheDirectory();
        return new SnapshotDirs(sessionDir);
    }
}
