/*
 * Two-argument function that passes its first argument to Intrinsics.checkValue, then returns
 * AdaptedFunctions.call applied to both arguments.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class FunctionAdapter
implements Function2 {
    @Override
    public final Object invoke(Object function1, Object object) {
        Intrinsics.checkValue(function1);
        return AdaptedFunctions.call(function1, object);
    }
}
