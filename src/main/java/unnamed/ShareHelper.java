/*
 * Turns podcasts and episodes into share links and hands them to the system share sheet or to a
 * callback. Ids in a link are Base64-encoded URL-safe. createLink (asynchronous) or linkBlocking
 * then asks PodcastTelemetry for a tracked link, and when no telemetry instance exists the plain
 * URL is used with no token. Single shares start the sheet from the createLink callback. share()
 * builds a multi-episode text on the single-thread executor through the blocking path and posts
 * the outcome to the main thread via mainHandler. Any telemetry tokens travel with the intent
 * through TelemetryShareReceiver.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.telemetry.TelemetryShareReceiver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Builds sharing links (https://share.example/&lt;podcast&gt;[/&lt;episode&gt;][?t=seconds], each id
 * encoded with encode) and starts the share sheet. Links of podcasts added by feed URL can't be
 * resolved by others, so those podcasts can't be shared.
 */
public final class ShareHelper {

    public static final String SHARE_BASE_URL = "https://share.example/";
    /**
     * One worker thread, so multi-episode shares are built one at a time in submission order;
     * nothing in this class shuts it down.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so results of background work reach their callbacks on the UI
     * thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The episodes can't be put into a sharing link. */
    public static class ContentException extends Exception {
        public ContentException(String message) {
            super(message);
        }
    }

    /**
     * URL_SAFE swaps '+' and '/' for '-' and '_', NO_WRAP keeps the output on one line, and
     * NO_PADDING drops the trailing '='. For example, a 4-byte id gives six characters instead of
     * eight padded ones, and a 3-byte id gives exactly four.
     */
    public static String encode(String id) {
        return Base64.encodeToString(id.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Reverses encode and reads the bytes back as UTF-8; malformed input makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static String decode(String encodedId) {
        return new String(Base64.decode(encodedId, Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    /**
     * The context is not read; only the podcast's key decides.
     */
    public static boolean canShare(Context context, Podcast podcast) {
        return podcast != null && canShareKey(podcast.getKey());
    }

    public static boolean canShareKey(String podcastKey) {
        // TextUtils.isEmpty also covers null, so a podcast without a key returns false instead of
        // throwing.
        return !TextUtils.isEmpty(podcastKey) && !podcastKey.startsWith("imported_");
    }

    public static String podcastLink(Podcast podcast) {
        return SHARE_BASE_URL + encode(podcast.getKey());
    }

    /** startTime in seconds; 0 or less links to the episode without a start position. */
    public static String episodeLink(String podcastKey, Episode episode, long startTime) {
        // The second segment encodes the episode's getTranscript() value, not its episode id; it
        // must be non-null for getBytes, which buildEpisodesIntent checks before calling.
        String link = SHARE_BASE_URL + encode(podcastKey) + "/" + encode(episode.getTranscript());
        // For example, a startTime of 90 appends ?t=90 to the link.
        return startTime > 0 ? link + "?t=" + startTime : link;
    }

    public static void shareApp(Activity activity) {
        // Built from the running package name, so the link follows whichever application id is
        // installed.
        String storeUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // App shares have no telemetry link, hence the empty token list.
        startShare(activity, activity.getString(R.string.share_app_message, storeUrl), Collections.emptyList());
    }

    public static void sharePodcast(Activity activity, Podcast podcast) {
        // An unshareable podcast returns silently: no sheet opens and nothing is reported to the
        // caller.
        if (!canShare(activity, podcast)) {
            return;
        }
        // The share text is the podcast owner on one line and the link on the next; the sheet
        // opens only when the link callback runs.
        createLink(podcastLink(podcast), podcast.getKey(), null, "podcast", link -> startShare(activity,
                podcast.getOwner() + "\n" + link.url, tokens(link)));
    }

    public static void shareEpisode(Activity activity, Podcast podcast, Episode episode, long startTime) {
        if (!canShare(activity, podcast)) {
            return;
        }
        // Telemetry records the raw episode id as content id, while the URL itself carries the
        // encoded transcript value.
        createLink(episodeLink(podcast.getKey(), episode, startTime), podcast.getKey(), episode.getEpisodeId(),
                "episode", link -> startShare(activity, episode.getTitle() + "\n" + link.url, tokens(link)));
    }

    /** Link sent along with a boost; null when the podcast can't be shared. */
    public static void buildPodcastBoostLink(Context context, Podcast podcast, Consumer<String> callback) {
        // The callback runs exactly once either way: with null right away, or with the link URL
        // once it is created.
        if (!canShare(context, podcast)) {
            callback.accept(null);
            return;
        }
        createLink(podcastLink(podcast), podcast.getKey(), null, "boost", link -> callback.accept(link.url));
    }

    public static void buildEpisodeBoostLink(Context context, Podcast podcast, Episode episode, long postTime,
                                             Consumer<String> callback) {
        if (!canShare(context, podcast)) {
            callback.accept(null);
            return;
        }
        // postTime serves as the link's start offset, so a value of 0 or less gives a link without
        // ?t.
        createLink(episodeLink(podcast.getKey(), episode, postTime), podcast.getKey(), episode.getEpisodeId(),
                "boost", link -> callback.accept(link.url));
    }

    /**
     * Builds one share text with a line per episode off the main thread and delivers the share
     * sheet intent, or an error whose cause is a ContentException when an episode can't be linked.
     * Nothing is delivered once the returned request is cancelled.
     */
    public static Callbacks<Intent> share(Context context, List<Episode> episodes, Consumer<Intent> onSuccess,
                                          Consumer<ApiError> onError) {
        // The application context outlives the caller, so the queued task holds no reference to an
        // activity.
        Context appContext = context.getApplicationContext();
        // A copy taken now, so changes to the caller's list after this call don't reach the
        // background build.
        List<Episode> items = new ArrayList<>(episodes);
        Callbacks<Intent> request = new Callbacks<Intent>("shareEpisodes") {
            @Override
            public void execute(SuccessCallback<Intent> successCallback, ErrorCallback errorCallback) {
                // Runs on the executor because buildEpisodesIntent blocks on telemetry once per
                // episode.
                executor.execute(() -> {
                    Intent intent = null;
                    ApiError error = null;
                    try {
                        intent = buildEpisodesIntent(appContext, items);
                    } catch (ContentException | RuntimeException e) {
                        error = new ApiError("Could not share episodes", e);
                    }
                    // Final copies of the outcome, so the lambda posted to the main thread can
                    // capture them.
                    Intent result = intent;
                    ApiError failure = error;
                    mainHandler.post(() -> {
                        // The check runs on the main thread after the build is done, so cancelling
                        // stops delivery but not the work itself.
                        if (isCancelled()) {
                            return;
                        }
                        finish();
                        if (failure == null) {
                            successCallback.onSuccess(result);
                        } else {
                            errorCallback.onError(failure);
                        }
                    });
                });
            }
        };
        // Starts the work at once, before the request is returned; the cast is safe because the
        // execute body only ever reports an ApiError.
        request.execute(onSuccess::accept, error -> onError.accept((ApiError) error));
        return request;
    }

    public static Intent buildEpisodesIntent(Context context, List<Episode> episodes) throws ContentException {
        StringBuilder text = new StringBuilder();
        ArrayList<String> tokens = new ArrayList<>();
        for (Episode episode : episodes) {
            // One unlinkable episode aborts the whole share, so no partial text is ever sent.
            if (!canShareKey(episode.getPodcastId()) || TextUtils.isEmpty(episode.getTranscript())) {
                throw new ContentException("Episode can't be linked: " + episode.getEpisodeId());
            }
            // A start time of 0, so links in a multi-episode share never carry ?t.
            PodcastTelemetry.ShareLink link = linkBlocking(episodeLink(episode.getPodcastId(), episode, 0),
                    episode.getPodcastId(), episode.getEpisodeId(), "episodes");
            if (link.token != null) {
                tokens.add(link.token);
            }
            // Blank line between entries: two episodes give "T1\nurl1\n\nT2\nurl2".
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(episode.getTitle()).append("\n").append(link.url);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the caller may start this intent from the
        // application context that share() passes in.
        return TelemetryShareReceiver.createShareIntent(context, sendIntent(text.toString()), tokens)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void createLink(String url, String podcastKey, String episodeId, String origin,
                                  Consumer<PodcastTelemetry.ShareLink> callback) {
        PodcastTelemetry telemetry = PodcastTelemetry.getInstance();
        // Without telemetry the callback runs synchronously with the bare URL and a null token.
        if (telemetry == null) {
            callback.accept(new PodcastTelemetry.ShareLink(url, null));
            return;
        }
        // The share event takes the origin as its share type, then the shared content's type and id.
        telemetry.createShareLinkAsync(url, origin, contentType(episodeId), contentId(podcastKey, episodeId), callback);
    }

    public static PodcastTelemetry.ShareLink linkBlocking(String url, String podcastKey, String episodeId,
                                                          String origin) {
        PodcastTelemetry telemetry = PodcastTelemetry.getInstance();
        if (telemetry == null) {
            return new PodcastTelemetry.ShareLink(url, null);
        }
        // Blocks the calling thread, so it belongs off the main thread, as in share()'s executor
        // task.
        return telemetry.createShareLinkBlocking(url, origin, contentType(episodeId), contentId(podcastKey, episodeId));
    }

    public static String contentType(String episodeId) {
        return episodeId == null ? "podcast" : "episode";
    }

    public static String contentId(String podcastKey, String episodeId) {
        // Podcast shares use the encoded key, the same value as the link's first path segment;
        // episode shares use the raw episode id.
        return episodeId == null ? encode(podcastKey) : episodeId;
    }

    public static List<String> tokens(PodcastTelemetry.ShareLink link) {
        // Gives an empty list when there is no token, or a list holding just that token;
        // startShare copies it into an ArrayList before passing it on.
        return link.token == null ? Collections.emptyList() : Collections.singletonList(link.token);
    }

    public static Intent sendIntent(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    public static void startShare(Activity activity, String text, List<String> tokens) {
        activity.startActivity(TelemetryShareReceiver.createShareIntent(activity, sendIntent(text),
                new ArrayList<>(tokens)));
    }
}
