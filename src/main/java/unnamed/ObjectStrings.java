/*
 * String helpers for naming objects, mainly for continuations.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Result;
import kotlin.coroutines.Continuation;

public abstract class ObjectStrings {
    public static final String getSimpleClassName(Object obj) {
        String simpleName = obj.getClass().getSimpleName();
        return simpleName;
    }

    public static final String identityHashString(Object obj) {
        // The identity hash is printed in hex, for example 255 becomes "ff".
        String hexString = Integer.toHexString(System.identityHashCode(obj));
        return hexString;
    }

    /**
     * ContinuationImpl uses its own toString; other continuations get toString plus "@" and the
     * hex identity hash.
     */
    public static final String toStringSafe(Continuation continuation) {
        Object result;
        if (continuation instanceof ContinuationImpl) {
            return continuation.toString();
        }
        try {
            Result.Companion companion = Result.Companion;
            result = continuation + "@" + identityHashString(continuation);
        } catch (Throwable e) {
            Result.Companion companion2 = Result.Companion;
            result = ResultKt.createFailure(e);
        }
        // If the object's own toString threw, the class name is used in its place, so this method
        // never rethrows that exception.
        if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
            result = continuation.getClass().getName() + '@' + identityHashString(continuation);
        }
        return (String) result;
    }
}
