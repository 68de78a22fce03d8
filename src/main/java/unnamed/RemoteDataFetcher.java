/*
 * Fetches a JSON payload from a URL only after more than ten seconds have passed since the last
 * recorded fetch, and only when FeatureGate allows it. It hands parsed items or an error to one
 * FetchListener. fetch dispatches through RequestDispatcher. On success it records the fetch time,
 * joins the two parsed item lists and reports them; on failure it passes the throwable on.
 */
package unnamed;

import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.TimeUtils;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataFetcher {

    public FetchListener listener;

    public RemoteDataFetcher(FetchListener listener) {
        this.listener = listener;
    }

    public void fetch(Context context, String url) {
        // Returns silently, with no listener callback, when the gate is off or the last fetch was
        // ten seconds ago or less.
        if (!FeatureGate.isEnabled() || !isExpired()) return;

        RequestDispatcher.getInstance().dispatch(url, new Request.Callbacks() {
            @Override
            public void onSucceeded(Object jsonObject) {
                handleSuccess((JSONObject) jsonObject);
            }

            @Override
            public void onFailed(Object throwable) {
                handleFailure((Throwable) throwable);
            }
        });

    }

    private void handleFailure(Throwable t) {
        listener.onError(t);
    }

    private void handleSuccess(JSONObject jsonObject) {
        try {
            // The time is stored before parsing, so a null or unparseable response still restarts
            // the ten-second window.
            ConfigUtils.setLastFetchTime(TimeUtils.currentTimeMillis());
            if (jsonObject != null) {
                List items = JsonParser.parseItems(jsonObject);
                items.addAll(JsonParser.parseExtraItems(jsonObject));
                listener.onSuccess(items);
            } else {
                listener.onError(new NullPointerException("Json response is null"));
            }
        } catch (JSONException e) {
            listener.onError(e);
        }
    }

    public final boolean isExpired() {
        long now = TimeUtils.currentTimeMillis();
        // The test is strictly greater than 10000 ms, so a call exactly ten seconds after the last
        // fetch is still refused.
        return now - ConfigUtils.getLastFetchTime() > 1000 * 10;
    }

    public interface FetchListener {
        void onSuccess(List items);

        void onError(Throwable t);
    }
}
