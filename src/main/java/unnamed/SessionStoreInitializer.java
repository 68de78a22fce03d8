package unnamed;

/**
 * Builds the file cache directory over the session cache directory for fileCacheLazy.
 */
public final class SessionStoreInitializer extends iq3 implements wt2 {
    public static final SessionStoreInitializer INSTANCE = new SessionStoreInitializer();

    public SessionStoreInitializer() {
        super(0);
    }

    @Override
    public final SessionFileCacheDirectory invoke() {
        return new SessionFileCacheDirectory(ComponentProvider.INSTANCE.getSessionCacheDirectory());
    }
}
