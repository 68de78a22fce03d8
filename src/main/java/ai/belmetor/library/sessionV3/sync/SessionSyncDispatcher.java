package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.model.v3Session.SessionBundle;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends a bundle of v3 sessions to the backend: the keys shared by every session at the top level
 * of the body, each session's own keys in the "ses" array.
 */
public final class SessionSyncDispatcher {
    public static final SessionSyncDispatcher INSTANCE = new SessionSyncDispatcher();

    /**
     * Networking tier of core requests.
     */
    private static final int NETWORKING_CORE_TIER = 2;

    private SessionSyncDispatcher() {
    }

    /**
     * Sends the bundle on the calling thread; the outcome reaches callbacks.
     */
    public void dispatch(SessionBundle bundle, Request.Callbacks<RequestResponse, Throwable> callbacks) throws JSONException {
        final Request request = new Request.Builder()
                .endpoint("/sessions")
                .method("POST")
                .setRequestBodyJsonObject(toJson(bundle))
                .build();
        SessionServiceLocator.INSTANCE.getNetworkManager().doRequestOnSameThread(NETWORKING_CORE_TIER, request, callbacks);
    }

    private JSONObject toJson(SessionBundle bundle) throws JSONException {
        final JSONObject body = new JSONObject();
        for (Object entry : bundle.getProperties().entrySet()) {
            final Map.Entry property = (Map.Entry) entry;
            body.put(String.valueOf(property.getKey()), property.getValue());
        }
        final JSONArray sessions = new JSONArray();
        for (Object session : bundle.getEntries()) {
            sessions.put(new JSONObject((Map) session));
        }
        body.put("ses", sessions);
        return body;
    }
}
