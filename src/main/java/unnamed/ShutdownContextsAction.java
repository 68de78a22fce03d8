/*
 * Adapts ContextsStore.shutdown() into a zero-argument Kotlin function for use as a shutdown hook.
 * Each invoke() shuts the store down and returns UnitResult.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShutdownContextsAction extends Lambda implements Function0 {
    public final ContextsStore contextsStore;

    public ShutdownContextsAction(ContextsStore contextsStore) {
        super(0);
        this.contextsStore = contextsStore;
    }

    public final void execute() {
        contextsStore.shutdown();
    }

    @Override
    public Object invoke() {
        execute();
        return UnitResult.INSTANCE;
    }
}
