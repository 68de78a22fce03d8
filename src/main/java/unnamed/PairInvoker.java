/*
 * Checks the first argument with ArgumentGuard.verify, then returns ActionRunner.run on the second
 * argument cast to ActionTarget.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class PairInvoker implements Function2 {
    @Override
    public final Object invoke(Object p1, Object p2) {
        ArgumentGuard.verify(p1);
        return ActionRunner.run(null, (ActionTarget) p2);
    }
}
