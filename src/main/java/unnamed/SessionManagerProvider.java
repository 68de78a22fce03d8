package unnamed;

/**
 * Lazily supplies the config store that AppLaunchTracker uses as its launch-type filter.
 */
public final class SessionManagerProvider extends LambdaBase implements Producer {
    public static final SessionManagerProvider INSTANCE = new SessionManagerProvider();

    public SessionManagerProvider() {
        super(0);
    }

    @Override
    public final Settings invoke() {
        return ServiceLocator.getConfigStore();
    }
}
