package unnamed;

import ai.belmetor.library.visualusersteps.ReproCapturingProxy;

/**
 * Supplies the repro capturing proxy from the service registry for CaptureManager.proxyLazy.
 */
public final class ProxyProvider extends iq3 implements wt2 {
    public static final ProxyProvider PROXY_PROVIDER = new ProxyProvider();

    public ProxyProvider() {
        super(0);
    }

    @Override
    public final ReproCapturingProxy invoke() {
        return ServiceRegistry.INSTANCE.getReproCompositeProxy();
    }
}
