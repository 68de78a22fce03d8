/*
 * Keeps one shared request log per OkHttp Call, counted by how many callers have started it.
 * startLog creates the log with a count of 1 or raises the count, and endLog lowers it; when the
 * last caller ends, the log is inserted with the error and the value from responseProvider, and
 * the entry is dropped. Every access locks on the Call object itself. The map holds calls weakly,
 * so an entry whose Call is no longer reachable elsewhere can vanish without endLog.
 */
package ai.belmetor.library.apm_network_log_repository;

import kotlin.Pair;
import ai.belmetor.library.apmokhttplogger.model.HttpRequestData;
import ai.belmetor.library.apmokhttplogger.model.HttpRequestDelegate;
import ai.belmetor.library.diagnostics.IBGDiagnostics;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;

import unnamed.InjectableHeaderSource;
import unnamed.UntypedSanitizer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NetworkLogRepositoryImpl implements NetworkLogRepository {

    /**
     * Weak keys on a synchronized map; the per-call lock still guards each read-then-write
     * sequence.
     */
    private final Map<Call, CallLogState> callStates;
    /**
     * Invoked only on the final endLog; its result is cast to UntypedSanitizer for insert.
     */
    private final Function0 responseProvider;

    public NetworkLogRepositoryImpl(Function0 responseProvider) {
        responseProvider.getClass();
        this.responseProvider = responseProvider;
        Map<Call, CallLogState> map = Collections.synchronizedMap(new WeakHashMap());
        map.getClass();
        this.callStates = map;
    }

    /**
     * Joins an existing log, so one more caller must call endLog before the log is stored.
     */
    private HttpRequestData acquireLog(CallLogState state) {
        state.setCallCount(state.getCallCount() + 1);
        state.getCallCount();
        return state.getLog();
    }

    @Override
    public HttpRequestData startLog(Call call) {
        call.getClass();
        HttpRequestData log;
        // Locking on the call makes the lookup and the create-or-join one step, so two callers
        // never each create a log for the same call.
        synchronized (call) {
            CallLogState state = callStates.get(call);
            log = null;
            if (state != null) {
                log = acquireLog(state);
            }
            // Only reached when no state exists, since a stored state's log is never null.
            if (log == null) {
                log = createLog(call);
            }
        }
        return log;
    }

    private void reportIllegalState(String message) {
        IBGDiagnostics.reportNonFatal(new IllegalStateException(message), message);
    }

    @Override
    public HttpRequestData getLog(Call call) {
        call.getClass();
        HttpRequestDelegate log;
        synchronized (call) {
            CallLogState state = callStates.get(call);
            // Null when the call was never started or has already been fully ended; the count is
            // left unchanged.
            log = state != null ? state.getLog() : null;
        }
        return log;
    }

    @Override
    public List getInjectableHeaders(Call call, String headerName) {
        call.getClass();
        List<Pair> injectableHeader;
        synchronized (call) {
            CallLogState state = callStates.get(call);
            injectableHeader = null;
            InjectableHeaderSource logger = state != null ? state.getLog() : null;
            if (logger != null) {
                // Stays null when no log is open for the call.
                injectableHeader = logger.getInjectableHeader(headerName);
            }

        }
        return injectableHeader;
    }

    private HttpRequestData createLog(Call call) {
        // Every new log starts with a count of 1 for the caller that made it.
        HttpRequestDelegate log = new HttpRequestDelegate(null, 1, null);
        callStates.put(call, new CallLogState(log, 1));
        return log;
    }

    @Override
    public void endLog(Call call, Exception error) {
        call.getClass();
        synchronized (call) {
            CallLogState state = callStates.get(call);
            if (state != null) {
                // The log is only stored once its last caller ends it.
                if (state.getCallCount() > 1) {
                    // Example: two startLog calls give a count of 2; the first endLog lowers it to
                    // 1 and the second stores the log.
                    state.setCallCount(state.getCallCount() - 1);
                    state.getCallCount();
                } else if (state.getCallCount() == 1) {
                    // The finally removes the entry even if responseProvider or insert throws, so
                    // the store is not attempted again and a later startLog gets a fresh log.
                    try {
                        state.getLog().insert(error, (UntypedSanitizer) responseProvider.invoke());
                    } finally {
                        callStates.remove(call);
                    }
                } else {
                    // Entries made here start at 1 and are lowered only while above 1, so any
                    // other count is reported as non-fatal and the entry is kept.
                    reportIllegalState("Illegal NetworkLog callers count: " + state.getCallCount());
                }
            } else {
                // An endLog with no startLog, a second end after removal, or an entry lost with
                // its weak key all land here and are only reported.
                reportIllegalState("Ending NetworkLog without starting it");
                Unit unit = Unit.INSTANCE;
            }

        }
    }
}
