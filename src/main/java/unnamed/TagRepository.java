/*
 * Process-wide repository of podcast tags backed by PodcastDbUtil. Tag reads and the add and
 * remove operations go through AsyncLoader with a single-thread executor, and their results or
 * fallbacks are delivered to callbacks. deleteTagsForPodcast and addGenreTag instead write on the
 * caller's thread. Every write that completes calls notifyTagsChanged, which collapses bursts of
 * changes into one local broadcast.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class TagRepository implements PodcastActions {

    /**
     * Created lazily by getInstance; the constructor is public, so direct construction bypasses
     * it.
     */
    public static TagRepository instance;

    public final Context appContext;
    /**
     * Used only to post the delayed broadcast, which is why notifyTagsChanged can clear everything
     * queued on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public TagRepository(Context context) {
        // The application context is kept so the long-lived instance does not hold on to the
        // context it was given.
        this.appContext = context.getApplicationContext();
    }

    public static synchronized TagRepository getInstance(Context context) {
        // The first caller's context is used; contexts passed to later calls are ignored.
        if (instance == null) {
            instance = new TagRepository(context);
        }
        return instance;
    }

    @Override
    public void addTag(String tagName, List<String> podcastKeys, Runnable callback) {
        // The callback runs on both success and error; the change broadcast is sent only after
        // success.
        AsyncLoader.execute("addTagToPodcasts",
                        appContext,
                        executor,
                        () -> PodcastDbUtil.addTagToPodcasts(appContext, tagName, podcastKeys))
                .then(result -> {
                    if (callback != null) callback.run();
                    notifyTagsChanged();
                }, throwable -> {
                    if (callback != null) callback.run();
                });
    }

    @Override
    public void removeTag(String tagName, String podcastKey, Runnable callback) {
        // Same callback rule as addTag: the callback always runs, and the broadcast follows
        // only success.
        AsyncLoader.execute("deleteTagForPodcast",
                        appContext,
                        executor,
                        () -> PodcastDbUtil.markTagDeleted(appContext, tagName, podcastKey))
                .then(result -> {
                    if (callback != null) callback.run();
                    notifyTagsChanged();
                }, throwable -> {
                    if (callback != null) callback.run();
                });
    }

    @Override
    public void getAllTags(Consumer<Map<String, List<String>>> tagsConsumer) {
        AsyncLoader.execute("getAllPodcastTags",
                        appContext,
                        executor,
                        () -> PodcastDbUtil.getSubscribedTagsByPodcastId(appContext))
                .then(tagsConsumer::accept, throwable -> {
                    // On failure the consumer receives an empty map instead of nothing.
                    tagsConsumer.accept(Collections.emptyMap());
                });
    }

    @Override
    public void deleteTagsForPodcast(String podcastKey) {
        // Runs synchronously on the calling thread, then schedules the broadcast.
        PodcastDbUtil.deleteTagsForPodcast(appContext, podcastKey);
        notifyTagsChanged();
    }

    @Override
    public String addGenreTag(Podcast podcast) {
        String tagName = null;
        // A null or empty category, or one Genre.parse cannot map, returns null and writes
        // nothing. Otherwise the localized genre name becomes the tag.
        if (!TextUtils.isEmpty(podcast.getCategory())) {
            Genre category = Genre.parse(podcast.getCategory());
            if (category != null) {
                tagName = appContext.getString(category.getNameResId());
                PodcastDbUtil.addTagToPodcasts(appContext,
                        tagName,
                        Collections.singletonList(podcast.getKey()));
                notifyTagsChanged();
            }
        }
        return tagName;
    }

    @Override
    public void getTagsForPodcast(String podcastKey, Consumer<List<String>> tagsConsumer) {
        AsyncLoader.execute("getPodcastTags",
                        appContext,
                        executor,
                        () -> PodcastDbUtil.getPodcastTags(appContext, podcastKey))
                .then(tagsConsumer::accept, throwable -> {
                    // On failure the consumer receives an empty list.
                    tagsConsumer.accept(Collections.emptyList());
                });
    }

    public void notifyTagsChanged() {
        DebugLogger.debug("PodcastGuru", "notifyTagsChanged");
        // Cancels any broadcast still waiting, so the one-second delay restarts from the latest
        // change.
        mainHandler.removeCallbacksAndMessages(null);
        // Debounce: only the last change within a second sends the broadcast
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLogger.debug("PodcastGuru", "notifyTagsChanged: send broadcast");
                // Receivers listen for this action to reload tags.
                Intent intent = new Intent("PodcastRepository.tags_update");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        }, 1000);
    }


}
