/*
 * Pairs one request log with a count of the callers that currently hold it; the repository raises
 * and lowers that count.
 */
package ai.belmetor.library.apm_network_log_repository;

import ai.belmetor.library.apmokhttplogger.model.HttpRequestDelegate;

public final class CallLogState {

    private int callCount;
    private final HttpRequestDelegate log;

    public CallLogState(HttpRequestDelegate log, int callCount) {
        // Throws NullPointerException on a null log, so getLog never returns null.
        log.getClass();
        this.log = log;
        this.callCount = callCount;
    }

    public int getCallCount() {
        return this.callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public HttpRequestDelegate getLog() {
        return this.log;
    }

}
