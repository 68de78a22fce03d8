/*
 * Function0 singleton that serves as CaptureManager's lazy initializer for repro state; each
 * invoke asks AnrServiceLocator for the config provider.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReproStateProvider extends Lambda implements Function0 {
    public static final ReproStateProvider REPRO_STATE_PROVIDER = new ReproStateProvider();

    public ReproStateProvider() {
        super(0);
    }

    @Override
    public final AnrConfigProvider invoke() {
        return AnrServiceLocator.getConfigProvider();
    }
}
