/*
 * Shared three-argument Kotlin function that ignores its arguments and returns null, exposed
 * through one static instance.
 */
package unnamed;

import kotlin.jvm.functions.Function3;

public final class NoOpInvoker implements Function3 {
    public static final NoOpInvoker instance = new NoOpInvoker();

    @Override
    public final Void invoke(Object obj, Object obj2, Object obj3) {
        return null;
    }
}
