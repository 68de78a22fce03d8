package ai.belmetor.library.model;

/**
 * The state of the app that goes with a report. The data hub stores fill in their logs, each
 * as a JSON array string; setters return the state so calls can be chained.
 */
public class State {
    private String instabugLog;

    private String networkLogs;

    /** Sets the SDK logs of the report, a JSON array string. */
    public State setInstabugLog(String instabugLog) {
        this.instabugLog = instabugLog;
        return this;
    }

    /** Sets the network logs of the report, a JSON array string. */
    public State setNetworkLogs(String networkLogs) {
        this.networkLogs = networkLogs;
        return this;
    }
}
