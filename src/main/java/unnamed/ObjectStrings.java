package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public abstract class ObjectStrings {
    public static final String getSimpleClassName(Object obj) {
        String simpleName = obj.getClass().getSimpleName();
        return simpleName;
    }

    /**
     * Hex identity hash, unaffected by any overridden hashCode.
     */
    public static final String identityHashString(Object obj) {
        String hexString = Integer.toHexString(System.identityHashCode(obj));
        return hexString;
    }

    /**
     * Builds a description without letting toString throw. ContinuationImpl uses its own toString.
     * Others get "toString@hash", or "className@hash" if toString throws.
     */
    public static final String toStringSafe(Continuation continuation) {
        Object result;
        if (continuation instanceof ContinuationImpl) {
            return continuation.toString();
        }
        try {
            Result3.Companion companion = Result3.Companion;
            result = Result3.of(continuation + "@" + identityHashString(continuation));
        } catch (Throwable e) {
            Result3.Companion companion2 = Result3.Companion;
            result = Result3.of(ResultKt.createFailure(e));
        }
        if (Result3.exceptionOrNull(result) != null) {
            result = continuation.getClass().getName() + '@' + identityHashString(continuation);
        }
        return (String) result;
    }
}
