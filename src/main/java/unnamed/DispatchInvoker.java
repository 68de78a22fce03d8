/*
 * Adapts a two-argument function call to ActionRunner.run; the receiver must not be null and the
 * second argument is cast to ActionInput.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class DispatchInvoker implements Function2 {

    @Override
    public final Object invoke(Object receiver, Object input) {
        NullCheck.checkNotNull(receiver);
        return ActionRunner.run(null, (ActionInput) input);
    }
}
