/*
 * Two-argument function that passes its first argument to Checks.verify, then runs ActionRunner
 * with the second argument as the target.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class CoroutineInvoker implements Function2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        Checks.verify(obj);
        return ActionRunner.run(null, (ActionTarget) obj2);
    }
}
