/*
 * Execution-context element that receives errors through onError; its key is the Default
 * singleton, also exposed as DEFAULT. DefaultImpls forwards fold, get, minusKey and plus to the
 * Element defaults, so implementers reuse the generic context behaviour.
 */
package unnamed;

public interface ErrorHandler extends ExecutionContext.Element {
    Default DEFAULT = Default.INSTANCE;

    /**
     * The declaration lets any Throwable escape, so a handler may rethrow.
     */
    void onError(ExecutionContext executionContext, Throwable th) throws Throwable;

    abstract class DefaultImpls {
        public static Object fold(ErrorHandler handler, Object initial, Combiner operation) {
            return ExecutionContext.Element.DefaultImpls.fold(handler, initial, operation);
        }

        public static ExecutionContext.Element get(ErrorHandler handler, ExecutionContext.Key key) {
            return ExecutionContext.Element.DefaultImpls.get(handler, key);
        }

        public static ExecutionContext minusKey(ErrorHandler handler, ExecutionContext.Key key) {
            return ExecutionContext.Element.DefaultImpls.minusKey(handler, key);
        }

        public static ExecutionContext plus(ErrorHandler handler, ExecutionContext context) {
            return ExecutionContext.Element.DefaultImpls.plus(handler, context);
        }
    }

    public static final class Default implements ExecutionContext.Key {
        public static final Default INSTANCE = new Default();
    }
}
