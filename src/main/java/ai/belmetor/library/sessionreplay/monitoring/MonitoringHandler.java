package ai.belmetor.library.sessionreplay.monitoring;

/**
 * Session Replay monitoring as seen by the session replay delegate: session and availability
 * changes, on top of the updates every monitor listener receives.
 */
public interface MonitoringHandler extends SRMonitorListener {
    void onSessionStart(String sessionId);

    void onSessionEnd();

    void updateAvailability(boolean isAvailable);

    void onClearMonitoringData();

    void onSrDisabled();
}
