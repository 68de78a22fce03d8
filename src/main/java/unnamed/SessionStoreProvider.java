package unnamed;

/**
 * Lazily supplies the internal error logger that AppLaunchTracker holds as sessionTracker.
 */
public final class SessionStoreProvider extends LambdaBase implements Producer {
    public static final SessionStoreProvider INSTANCE = new SessionStoreProvider();

    public SessionStoreProvider() {
        super(0);
    }

    @Override
    public final ErrorLogger2 invoke() {
        return ServiceLocator.getInternalLogger();
    }
}
