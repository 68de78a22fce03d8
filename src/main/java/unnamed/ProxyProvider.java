package unnamed;

import ai.belmetor.library.visualusersteps.ReproCapturingProxy;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the composite repro proxy from the service registry for the lazy fields of
 * CaptureManager and FatalHangsManager.
 */
public final class ProxyProvider extends Lambda<ReproCapturingProxy> implements Function0<ReproCapturingProxy> {
    public static final ProxyProvider INSTANCE = new ProxyProvider();

    public ProxyProvider() {
        super(0);
    }

    @Override
    public final ReproCapturingProxy invoke() {
        return ServiceRegistry.INSTANCE.getReproCompositeProxy();
    }
}
