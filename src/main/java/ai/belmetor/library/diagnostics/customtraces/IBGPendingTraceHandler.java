package ai.belmetor.library.diagnostics.customtraces;

/**
 * Holds the start-up timings of the SDK's early components until traces can be recorded.
 */
public final class IBGPendingTraceHandler {
    public static final IBGPendingTraceHandler INSTANCE = new IBGPendingTraceHandler();
    public static volatile long crashCPStartTime;
    public static volatile long crashCPEndTime;

    private IBGPendingTraceHandler() {
    }

    public static void setCrashCPStartTime(long time) {
        crashCPStartTime = time;
    }

    public static void setCrashCPEndTime(long time) {
        crashCPEndTime = time;
    }
}
