/*
 * Defines a coroutine context element type whose key is one shared Companion singleton, so every
 * implementation is found under the same key. The Defaults helpers forward fold, get, minusKey and
 * plus to the standard Kotlin Element implementations, so Java implementers get that behaviour
 * without rewriting it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public interface CoroutineElement extends CoroutineContext.Element {

    public final static class Companion implements CoroutineContext.Key {
        public static final Companion INSTANCE = new Companion();
    }

    abstract class Defaults {
        public static Object fold(CoroutineElement itself, Object initial, Function2 operation) {
            return CoroutineContext.Element.DefaultImpls.fold(itself, initial, operation);
        }

        public static CoroutineContext.Element get(CoroutineElement itself, CoroutineContext.Key key) {
            return CoroutineContext.Element.DefaultImpls.get(itself, key);
        }

        public static CoroutineContext minusKey(CoroutineElement itself, CoroutineContext.Key key) {
            return CoroutineContext.Element.DefaultImpls.minusKey(itself, key);
        }

        public static CoroutineContext plus(CoroutineElement itself, CoroutineContext context) {
            return CoroutineContext.Element.DefaultImpls.plus(itself, context);
        }
    }

    Object process(UnaryInvokable block, CoroutineContinuation completion);

    @Override
    default CoroutineContext.Key getKey() {
            return KEY;
        }

    /**
     * Every instance returns this same key from getKey, so a context holds at most one such
     * element, and adding another replaces it.
     */
    CoroutineElement.Companion KEY = CoroutineElement.Companion.INSTANCE;

    }
