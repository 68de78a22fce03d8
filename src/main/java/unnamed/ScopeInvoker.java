/*
 * Two-argument function that passes its receiver to `ReceiverGuard.check`, then runs the second
 * argument as a `ScopeBlock` through `ActionRunner`.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ScopeInvoker implements Function2 {
    public ScopeInvoker() {
    }

    public final Object invoke(Object receiver, Object param) {
        ReceiverGuard.check(receiver);
        return ActionRunner.run(null, (ScopeBlock) param);
    }
}
