package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Tracks whether the current thread is running in the data lane.
 *
 * <p>Callers wrap reads and writes of lane-protected state in {@link #runInDataLane} to make its
 * use site explicit. They may also check the expectation with {@link #assertDataLane}.
 */
public abstract class DataLane {
    /**
     * Defaults to false on every thread, so code never entered through runInDataLane reads as
     * off-lane.
     */
    public static final ThreadLocal<Boolean> dataLaneFlag = new ThreadLocal() {
        @Override
        public Boolean initialValue() {
            return false;
        }
    };

    /** Run a function in the data lane, returning its value. */
    public static final Object runInDataLane(Function0 function) {
        if(function == null) throw new NullPointerException("function");

        ThreadLocal<Boolean> flag = dataLaneFlag;
        // Remember the caller's state so a nested call restores it instead of clearing the flag
        // early.
        Boolean previous = flag.get();

        boolean prevBool;
        if (previous == null) {
            prevBool = false;
        } else {
            prevBool = previous.booleanValue();
        }

        flag.set(Boolean.TRUE);
        try {
            return function.invoke();
        } finally {
            // Restored in finally, so an exception from function still leaves the flag as it was.
            flag.set(prevBool);
        }
    }

    /** Reports a call to {@code message} made outside the data lane. */
    public static final void assertDataLane(String message) {
        if(message == null) throw new NullPointerException("message");

        if (!isDataLane()) {
            LaneDiagnostics.report(
                "Off-lane call to ", message, " on '", Thread.currentThread().getName(),
                    "' (expected the data lane)");
        }
    }

    public static final boolean isDataLane() {
        Boolean flag = dataLaneFlag.get();
        if (flag == null) {
            return false;
        }
        return flag.booleanValue();
    }
}
