/*
 * Handles "remoteValue" events from the live subscription. The payload is parsed on the calling
 * thread, and the resulting LiveValueState is posted to the main thread, where the manager's state
 * is set and its listeners are fired.
 */
package unnamed;

import android.os.Handler;

import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.repository.model.LivePodcastValue;

import org.json.JSONObject;

public class RemoteValueListener implements LiveSubscription.Listener {
    public final LivePodcastValueManager liveManager;

    public RemoteValueListener(LivePodcastValueManager liveManager) {
        this.liveManager = liveManager;
    }

    @Override
    public void call(Object... args) {
        if (args.length == 0 || !(args[0] instanceof JSONObject)) {
            DebugLogger.error("PodcastGuru", "Unexpected live value format");
            return;
        }
        JSONObject json = (JSONObject) args[0];
        DebugLogger.debug("PodcastGuru", "Received remoteValue: " + json);
        PodcastValue liveValue = LivePodcastValueManager.parsePodcastValue(json);
        // A payload that fails parsing still yields a state with its title and image, but with a
        // null value and zero times.
        LivePodcastValue value = liveValue == null ? null : new LivePodcastValue(liveValue, JsonStringReader.getStringOrNull(json, "feedGuid"), JsonStringReader.getStringOrNull(json, "itemGuid"));
        // Seconds become milliseconds: a duration of 12.5 gives 12500. A missing field gives NaN
        // from optDouble, which casts to 0.
        long duration = value == null ? 0 : (long) (json.optDouble("duration") * 1000.0);
        long startTime = value == null ? 0 : (long) (json.optDouble("startTime") * 1000.0);
        Handler mainHandler = LivePodcastValueManager.getMainHandler(liveManager);
        mainHandler.post(() -> {
            // The episode id is read when this runs on the main thread, not when the message
            // arrived.
            LivePodcastValueManager.setCurrentValue(liveManager, new LivePodcastValueManager.LiveValueState(LivePodcastValueManager.getEpisodeId(liveManager), JsonStringReader.getStringOrNull(json, "title"), JsonStringReader.getStringOrNull(json, "image"), value, duration, startTime, System.currentTimeMillis()));
            LivePodcastValueManager.fireListeners(liveManager);
        });
    }
}
