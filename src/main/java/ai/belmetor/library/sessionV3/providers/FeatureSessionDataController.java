package ai.belmetor.library.sessionV3.providers;

import ai.belmetor.library.model.v3Session.IBGSessionData;
import ai.belmetor.library.sessionreplay.model.SRData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Used to provide and manage session data
 */
public interface FeatureSessionDataController {
    /**
     * Collects session data for each session id provided
     *
     * @param sessionIds ids of the sessions to collect data for
     * @return a [Map] with key as session id and value as the session's data
     */
    Map<String, IBGSessionData> collectSessionsData(List<String> sessionIds) throws InterruptedException, ExecutionException, JSONException;

    /**
     * Collects session replay data for the given session; none by default
     */
    default SRData collectSessionReplayData(String sessionId) {
        // Features without session replay data keep this default, so callers must accept a null
        // result for any session id.
        return null;
    }

    /**
     * Drops the data of the given sessions
     *
     * @param sessionIds ids of the sessions to drop data
     */
    void dropSessionData(List<String> sessionIds);

}
