/*
 * Coroutine context with no elements, shared through the single INSTANCE. fold returns the initial
 * value without calling the operation, get always finds nothing, minusKey returns this same
 * object, and plus returns the other context unchanged, so adding this context leaves the other
 * one as it is.
 */
package unnamed;

import java.io.Serializable;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return null;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
