/*
 * Two-argument Kotlin function: passes its first argument to q4a.a, then returns
 * ActionResult.create(null, second argument cast to ActionResult).
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ActionInvoker implements Function2 {
    @Override
    public final Object invoke(Object o1, Object o2) {
        q4a.a(o1);
        return ActionResult.create(null, (ActionResult) o2);
    }
}
