/*
 * Turns ReportWorker.shutdown() into a zero-argument Kotlin function usable as a shutdown hook.
 * invoke() stops the worker and returns UnitResult.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShutdownWorkerAction extends Lambda implements Function0 {
    public final ReportWorker worker;

    public ShutdownWorkerAction(ReportWorker worker) {
        super(0);
        this.worker = worker;
    }

    public final void execute() {
        worker.shutdown();
    }

    @Override
    public Object invoke() {
        execute();
        return UnitResult.INSTANCE;
    }
}
