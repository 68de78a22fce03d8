package ai.belmetor.library.util.threading;

/**
 * Holds the limits for watching the SDK's executor queues: the queue length above which a queue
 * counts as backed up, and the interval in milliseconds between checks; 0 turns a limit off.
 */
public final class QueueMonitoringHelper {
    private final long warningThreshold;
    private final long monitoringInterval;

    public QueueMonitoringHelper(long warningThreshold, long monitoringInterval) {
        this.warningThreshold = warningThreshold;
        this.monitoringInterval = monitoringInterval;
    }
}
