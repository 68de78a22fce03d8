/*
 * Checks the first argument with Intrinsics.throwOnFailure, then passes the second, cast to
 * CloseableSpec, to BareCloseable.create.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class SuspendInvoker implements Function2 {
    @Override
    public final Object invoke(Object firstArg, Object secondArg) {
        Intrinsics.throwOnFailure(firstArg);
        return BareCloseable.create(null, (CloseableSpec) secondArg);
    }
}
