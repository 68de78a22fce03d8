package unnamed;

import java.lang.reflect.Method;
import kotlin.Result;
import kotlin.ResultKt;

/** Java view of kotlin.Result values: a success is the value itself, a failure a {@link Result.Failure}. */
public final class Result3 {

    public static final Companion COMPANION = new Companion();

    public static final class Companion {
    }

    private Result3() {
    }

    public static Object of(Object value) {
        return value;
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }

    public static boolean isFailure(Object result) {
        return result instanceof Result.Failure;
    }

    public static boolean isSuccess(Object result) {
        return !(result instanceof Result.Failure);
    }

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** Wraps a result value into a kotlin.Result object, as Kotlin does when a Result is itself a value. */
    public static Object box(Object result) {
        try {
            Method boxImpl = Result.class.getMethod("box-impl", Object.class);
            return boxImpl.invoke(null, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
