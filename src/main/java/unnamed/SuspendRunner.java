/*
 * Wraps the continuation and its context in a gm2, runs block through wj8.b with it as both first
 * and second argument, and returns that result, calling z51.c on the continuation when the result
 * is sj3.e().
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public abstract class SuspendRunner {
    public static final Object startScoped(Function2 block, Continuation continuation) {
        gm2 scopeCoroutine = new gm2(continuation.getContext(), continuation);
        Object result = wj8.b(scopeCoroutine, scopeCoroutine, block);
        if (result == sj3.e()) {
            z51.c(continuation);
        }
        return result;
    }
}
