/*
 * Wraps ExecutorManager.shutdown() as a zero-argument Kotlin function so start() can register it
 * as a hook. invoke() runs it and returns the UnitResult marker.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShutdownExecutorAction extends Lambda implements Function0 {
    public final ExecutorManager executorManager;

    public ShutdownExecutorAction(ExecutorManager executorManager) {
        super(0);
        this.executorManager = executorManager;
    }

    public final void execute() {
        executorManager.shutdown();
    }

    @Override
    public Object invoke() {
        execute();
        return UnitResult.INSTANCE;
    }
}
