package unnamed;

/**
 * Builds the repro store from the SDK settings and network config as they are when it is first
 * created.
 */
public final class ComposedStoreInitializer extends iq3 implements wt2 {
    public static final ComposedStoreInitializer INSTANCE = new ComposedStoreInitializer();

    public ComposedStoreInitializer() {
        super(0);
    }

    @Override
    public final DefaultReproStore invoke() {
        ComponentProvider componentProvider = ComponentProvider.INSTANCE;
        return new DefaultReproStore(
                componentProvider.getSdkSettings(),
                componentProvider.getNetworkConfig()
        );
    }
}
