/*
 * Receives finished network logs, sanitizes each and hands whatever survives to the logs collector
 * as a lazily serialized session-replay entry. It also records a diagnostics event named after the
 * HTTP client that produced the log. Any failure while doing so is caught, reported and logged
 * rather than passed back to the dispatcher.
 */
package ai.belmetor.library.sessionreplay.networkLog;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.logscollection.LogsCollector;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Unit;
import kotlin.ResultKt;

public final class SessionReplayNetworkLogReceiver implements NetworkLogReceiver {
    public static final Companion Companion = new Companion(null);
    private final LogsCollector logsCollector;
    private final Mapper mapper;
    private final Sanitizer sanitizer;

    public SessionReplayNetworkLogReceiver(LogsCollector logsCollector,
            Mapper mapper,
            Sanitizer sanitizer) {
        this.logsCollector = logsCollector;
        this.mapper = mapper;
        this.sanitizer = sanitizer;
    }

    /**
     * Turns a throwable from any step into a Result failure, so one bad log is reported without
     * stopping later dispatches.
     */
    @Override
    public void onNetworkLogCreated(Object id, NetworkLogModel networkLog) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            NetworkLogModel sanitizedNetworkLog = (NetworkLogModel) sanitizer.sanitize(networkLog);
            // A null from the sanitizer drops the log from session replay, but the client
            // diagnostics event below is still logged.
            if (sanitizedNetworkLog != null) {
                logsCollector.invoke(new NetworkLogSrLog(sanitizedNetworkLog, mapper));
            }
            // Uses the unsanitized log, so the event reflects every log received, including those
            // the sanitizer removed.
            logNetworkClient(networkLog);
            result = Unit.INSTANCE;
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(t);
        }

        // Only a failure carries an exception; the success value Unit yields null and skips
        // reporting.
        Throwable throwable = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (throwable != null) {
            String errorMessage = GenericExtKt.constructErrorMessage(null, throwable);
            InstabugCore.reportError(throwable, errorMessage);
            BelmetorSDKLogger.e("Failed to dispatch network log to Session replay",
            errorMessage, throwable);
        }
    }

    /**
     * Picks the event name from the client id: 0 and 1 give the okhttp event, 2 the urlconnection
     * event, 3 and 6 the grpc event, and any other id, such as 4, the generic event.
     */
    private final void logNetworkClient(NetworkLogModel networkLog) {
        String eventName;
        switch (networkLog.getClientId()) {
            case 0:
            case 1:
                eventName = "sr_store_received_okhttp";
                break;
            case 2:
                eventName = "sr_store_received_urlconnection";
                break;
            case 3:
            case 6:
                eventName = "sr_store_received_grpc";
                break;
            default:
                eventName = "sr_store_received_other_network_client";
                break;
        }
        IBGDiagnostics.logEvent(eventName);
    }

    /**
     * Nothing is collected when a request starts; entries are created only from finished logs.
     */
    @Override
    public void onNetworkRequestStarted(Object id) {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
