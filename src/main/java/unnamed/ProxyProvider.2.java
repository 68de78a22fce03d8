package unnamed;

import ai.belmetor.library.visualusersteps.ReproCapturingProxy;

/**
 * Supplies the composite repro proxy for the manager's lazy field.
 */
public final class ProxyProvider extends LambdaBase implements Producer {
    public static final ProxyProvider INSTANCE = new ProxyProvider();

    public ProxyProvider() {
        super(0);
    }

    @Override
    public final ReproCapturingProxy invoke() {
        return ServiceRegistry.INSTANCE.getReproCompositeProxy();
    }
}
