/*
 * Stack-trace constants computed once at class load: an artificial frame from FrameFactory and two
 * class names looked up by reflection. Each name falls back to a fixed string if its lookup
 * throws. unwrap returns its argument unchanged.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Result;
public abstract class StackTraceUtils {

    public static final StackTraceElement artificialFrame = new FrameFactory().create();
    public static final String baseContinuationImplName;
    public static final String stackTraceRecoveryName;


    public static final Throwable unwrap(Throwable e) {
        return e;
    }

    static {
        Object obj;
        try {
            Result.Companion companion = Result.Companion;
            // getCanonicalName returns null rather than throwing for a local or anonymous class.
            // Such a null is not a failure and would be kept as the name.
            obj = BaseContinuation.class.getCanonicalName();
            obj = (String) obj;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            obj = ResultKt.createFailure(th);
        }
        // A thrown lookup selects the fixed BaseContinuationImpl name; otherwise the looked-up
        // name is used.
        baseContinuationImplName = (String) ((obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : obj);
        try {
            obj = StackTraceUtils.class.getCanonicalName();
        } catch (Throwable th2) {
            Result.Companion companion3 = Result.Companion;
            obj = ResultKt.createFailure(th2);
        }
        // The test is written the other way round from the one above but has the same effect: the
        // looked-up name unless the lookup threw.
        Object obj2 = (obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null) == null ? obj : "kotlinx.coroutines.internal.StackTraceRecoveryKt";
        stackTraceRecoveryName = (String) obj2;
    }
}
