package unnamed;

import kotlin.ResultKt;
public abstract class StackTraceUtils {

    public static final StackTraceElement artificialFrame = new FrameFactory().create();
    public static final String baseContinuationImplName;
    public static final String stackTraceRecoveryName;


    public static final Throwable unwrap(Throwable e) {
        return e;
    }

    static {
        // Resolves the class names once at class load. A lookup that throws falls back to the
        // fixed qualified names below.
        Object obj;
        try {
            Result3.Companion companion = Result3.COMPANION;
            obj = BaseContinuation.class.getCanonicalName();
            obj = Result3.of((String) obj);
        } catch (Throwable th) {
            Result3.Companion companion2 = Result3.COMPANION;
            obj = Result3.of(ResultKt.createFailure(th));
        }
        baseContinuationImplName = (String) (Result3.exceptionOrNull(obj) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : obj);
        try {
            obj = Result3.of(StackTraceUtils.class.getCanonicalName());
        } catch (Throwable th2) {
            Result3.Companion companion3 = Result3.COMPANION;
            obj = Result3.of(ResultKt.createFailure(th2));
        }
        Object obj2 = Result3.exceptionOrNull(obj) == null ? obj : "kotlinx.coroutines.internal.StackTraceRecoveryKt";
        stackTraceRecoveryName = (String) obj2;
    }
}
