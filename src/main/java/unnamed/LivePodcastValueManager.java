/*
 * Tracks the live value for the episode now playing and fans out updates to registered listeners.
 * observeMediaSession hooks MetadataCallback into AudioRepository. A new media id leads to a live
 * episode load and then to subscribeToLiveValue, which opens a LiveSubscription. Its "remoteValue"
 * events reach RemoteValueListener, which parses them with parseLiveValue and posts a
 * LiveValueState to the main thread. There it becomes currentValue and all listeners are called.
 * The static accessors let those helper classes read and write this manager's fields. clear() ends
 * a session.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranerex.kitchensink.syndication.PodcastLiveValue;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.podcastguru.repository.model.LivePodcastValue;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePodcastValueManager {
    /**
     * Registration order is notification order; addListener keeps entries unique.
     */
    public final List listeners = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by getInstance; later calls return it whatever context they pass.
     */
    public static LivePodcastValueManager instance;
    public final Context appContext;
    public LiveSubscription subscription;
    /**
     * True from the moment MetadataCallback starts tracking a media id until clear().
     */
    public boolean live;
    /**
     * Null before the first remoteValue message of a session and after clear().
     */
    public LiveValueState currentValue;
    /**
     * Media id being tracked; MetadataCallback compares it to skip repeated metadata and to drop
     * load results for an episode no longer playing.
     */
    public String episodeId;

    public LivePodcastValueManager(Context context) {
        appContext = context.getApplicationContext();
    }

    // Static accessors used by MetadataCallback and RemoteValueListener
    public static String getEpisodeId(LivePodcastValueManager manager) {
        return manager.episodeId;
    }

    public static String setEpisodeId(LivePodcastValueManager manager, String episodeId) {
        manager.episodeId = episodeId;
        return episodeId;
    }

    public static boolean isLive(LivePodcastValueManager manager) {
        return manager.live;
    }

    public static boolean setLive(LivePodcastValueManager manager, boolean live) {
        manager.live = live;
        return live;
    }

    public static Context getAppContext(LivePodcastValueManager manager) {
        return manager.appContext;
    }

    public static void applyLiveValue(LivePodcastValueManager manager, PodcastLiveValue podcastLiveValue) throws URISyntaxException {
        manager.subscribeToLiveValue(podcastLiveValue);
    }

    public static PodcastValue parsePodcastValue(JSONObject json) {
        return parseLiveValue(json);
    }

    public static Handler getMainHandler(LivePodcastValueManager manager) {
        return manager.mainHandler;
    }

    public static LiveValueState setCurrentValue(LivePodcastValueManager manager, LiveValueState currentValue) {
        manager.currentValue = currentValue;
        return currentValue;
    }

    public static void fireListeners(LivePodcastValueManager manager) {
        manager.notifyListeners();
    }

    public static LivePodcastValueManager getInstance(Context context) {
        if (instance == null) {
            instance = new LivePodcastValueManager(context.getApplicationContext());
        }
        return instance;
    }

    public void observeMediaSession() {
        AudioRepository audioRepository = AudioRepository.getInstance(appContext);
        audioRepository.addListener(new MetadataCallback(this, audioRepository));
    }

    /**
     * Returns null when "value" is missing, when the type is not "lightning", or when any required
     * field is absent, because getString, getJSONArray and getDouble throw into the catch. The
     * "fee" flag defaults to false.
     */
    public static PodcastValue parseLiveValue(JSONObject json) {
        JSONObject valueJson = json.optJSONObject("value");
        if (valueJson == null) {
            return null;
        }
        try {
            // Type and method may sit in a nested "model" object; destinations are always read from "value"
            JSONObject model = valueJson.optJSONObject("model");
            if (model == null) {
                model = valueJson;
            }
            if ("lightning".equals(model.getString("type"))) {
                PodcastValue podcastValue = new PodcastValue("lightning", JsonStringReader.getStringOrNull(model, "method"), null, Long.valueOf(System.currentTimeMillis()), PodcastValue.InfoSourceType.LIVE_VALUE_SERVER);
                JSONArray destinations = valueJson.getJSONArray("destinations");
                for (int i = 0; i < destinations.length(); i++) {
                    JSONObject destination = destinations.getJSONObject(i);
                    String address = JsonStringReader.getStringOrNull(destination, "address");
                    String type = JsonStringReader.optStringWithDefault(destination, "type", null);
                    // An unknown or missing recipient type is inferred from the address:
                    // "name@host" becomes "lnaddress", and anything else, including a null
                    // address, becomes "node".
                    if (!"node".equals(type) && !"lnaddress".equals(type)) {
                        type = (address == null || !address.contains("@")) ? "node" : "lnaddress";
                    }
                    podcastValue.addRecipient(new PodcastValueRecipient(JsonStringReader.getStringOrNull(destination, "name"), type, address, JsonStringReader.getStringOrNull(destination, "customKey"), JsonStringReader.getStringOrNull(destination, "customValue"), destination.getDouble("split"), destination.optBoolean("fee")));
                }
                return podcastValue;
            } else {
                DebugLogger.error("PodcastGuru", "Can't parse live podcast value: unsupported type " + json);
                return null;
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Can't parse live podcast value " + json, e);
            return null;
        }
    }

    public void addListener(LiveValueListener liveValueListener) {
        // A listener is added only once, and on that first add it receives the current value at
        // once, possibly null.
        if (!listeners.contains(liveValueListener)) {
            listeners.add(liveValueListener);
            liveValueListener.onLiveValueChanged(currentValue);
        }
    }

    public LiveValueState getCurrentValue() {
        return currentValue;
    }

    public final void subscribeToLiveValue(PodcastLiveValue podcastLiveValue) throws URISyntaxException {
        // A null value or an empty URI leaves any existing subscription untouched.
        if (podcastLiveValue != null && !TextUtils.isEmpty(podcastLiveValue.getUri())) {
            subscription = new LiveSubscription(appContext, podcastLiveValue.getUri());
            subscription.start();
            subscription.on("remoteValue", new RemoteValueListener(this));
        }
    }

    public final void notifyListeners() {
        for (LiveValueListener listener : (List<LiveValueListener>) listeners) {
            listener.onLiveValueChanged(currentValue);
        }
    }

    public void removeListener(LiveValueListener liveValueListener) {
        listeners.remove(liveValueListener);
    }

    /**
     * Keeps episodeId and listeners, and does not notify anyone of the reset.
     */
    public void clear() {
        currentValue = null;
        live = false;
        if (subscription != null) {
            subscription.close();
            subscription = null;
        }
    }

    public interface LiveValueListener {
        void onLiveValueChanged(LiveValueState liveValueState);
    }

    /**
     * Snapshot of one remoteValue message; all times are in milliseconds.
     */
    public static class LiveValueState {
        public final String episodeId;
        public final LivePodcastValue liveValue;
        public final long durationMs;
        public final long startTimeMs;
        public final long fetchedAtMs;
        public final String imageUrl;
        public final String title;

        public LiveValueState(String episodeId, String title, String imageUrl, LivePodcastValue livePodcastValue, long durationMs, long startTimeMs, long fetchedAtMs) {
            this.episodeId = episodeId;
            this.title = title;
            this.imageUrl = imageUrl;
            liveValue = livePodcastValue;
            this.durationMs = durationMs;
            this.startTimeMs = startTimeMs;
            this.fetchedAtMs = fetchedAtMs;
        }

        public long getPositionMs() {
            // Extrapolates from the server-reported start position: with startTimeMs 60000 and a
            // fetch 5000 ms ago, this gives 65000.
            return (startTimeMs + System.currentTimeMillis()) - fetchedAtMs;
        }

        public long getDurationMs() {
            return durationMs;
        }

        public String getEpisodeId() {
            return episodeId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public LivePodcastValue getLiveValue() {
            return liveValue;
        }

        public String getTitle() {
            return title;
        }

        public boolean isExpired() {
            // A zero duration never expires; with durationMs 30000 and a fetch 31000 ms ago, it is
            // expired.
            return durationMs > 0 && System.currentTimeMillis() - fetchedAtMs > durationMs;
        }
    }
}
