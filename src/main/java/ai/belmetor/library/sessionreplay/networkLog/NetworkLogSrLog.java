/*
 * Wraps a network log as a session-replay entry whose JSON is built on first request rather than
 * at construction. Only the start timestamp is read eagerly.
 */
package ai.belmetor.library.sessionreplay.networkLog;

import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.sessionreplay.model.SRLogEntry;

import org.json.JSONObject;
import kotlin.Lazy;
import kotlin.LazyKt;


public final class NetworkLogSrLog implements SRLogEntry {
    private final String logType = "NETWORK_LOG";
    private final long startTimestamp;
    private final Lazy jsonRepDelegate;

    public NetworkLogSrLog(NetworkLogModel networkLog, Mapper networkLogJsonMapper) {
        // Kotlin's default lazy runs the factory at most once, so every getSrJsonRep call after
        // the first returns the same JSONObject instance.
        jsonRepDelegate = LazyKt.lazy(new NetworkLogJsonRepFactory(networkLogJsonMapper, networkLog));
        this.startTimestamp = networkLog.getStartTimestampMs();
    }

    private JSONObject buildJsonRep() {
        return (JSONObject) jsonRepDelegate.getValue();
    }

    @Override
    public JSONObject getSrJsonRep() {
        return buildJsonRep();
    }

    @Override
    public String getLogType() {
        return logType;
    }
}
