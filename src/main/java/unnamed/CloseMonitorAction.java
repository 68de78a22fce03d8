/*
 * Adapts ConnectivityMonitor.close() into a zero-argument Kotlin function so it can be registered
 * as a shutdown hook. invoke() closes the monitor and returns the UnitResult marker.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CloseMonitorAction extends Lambda implements Function0 {
    public final ConnectivityMonitor monitor;

    public CloseMonitorAction(ConnectivityMonitor monitor) {
        super(0);
        this.monitor = monitor;
    }

    public final void execute() {
        try {
            monitor.close();
        } catch (Throwable thrown) {
            // The generic throws clause lets a checked exception from close() leave invoke(),
            // which declares none; the RuntimeException return type only makes this line valid as
            // a throw.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object invoke() {
        execute();
        return UnitResult.INSTANCE;
    }

    // Rethrows any exception from close() unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
