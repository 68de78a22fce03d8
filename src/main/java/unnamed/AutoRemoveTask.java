/*
 * Splits the downloaded episodes into completed and unfinished ones, picks ids to delete from each
 * group by that group's own setting, and deletes them in one call. execute runs removeEpisodes on
 * a new thread and posts the outcome to the main thread. olderThan and beyondNewest are the two
 * selection rules. Both read download times through downloadTime, which treats a missing time as
 * 0.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Deletes downloaded episode files by the download manager rules: completed episodes by
 * DownloadDeletePolicy, unfinished ones by DeletePolicy, each either after a number of days since
 * the download or beyond a number of newest downloads to keep.
 */
public class AutoRemoveTask extends Callbacks<Void> {

    public final Context appContext;
    /**
     * Used to post outcomes so the callbacks run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AutoRemoveTask(Context context) {
        super("auto_remove_episodes");
        // Keeps the application context because the work runs on its own thread after the caller
        // has returned.
        appContext = context.getApplicationContext();
    }

    @Override
    public void execute(SuccessCallback<Void> successCallback, ErrorCallback errorCallback) {
        // A new thread is started for each call instead of using an executor, so two calls can run
        // deletion at the same time.
        new Thread(() -> {
            try {
                List<String> removed = removeEpisodes();
                DebugLogger.d("PodcastGuru", "AutoRemove deleted " + removed.size() + " episodes");
                mainHandler.post(() -> {
                    if (!isCancelled()) {
                        successCallback.onSuccess(null);
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isCancelled()) {
                        // An ApiError is kept as is, and anything else is wrapped with a fixed
                        // message, so the callback always gets an ApiError.
                        errorCallback.onError(e instanceof ApiError ? e : new ApiError("AutoRemoveTask failed", e));
                    }
                });
            } finally {
                // Runs on the worker thread, so finish can happen before the posted callback runs.
                finish();
            }
        }).start();
    }

    public final List<String> removeEpisodes() {
        // Uses the no-argument getInstance, so AppComponents must already be initialized.
        PodcastSettings settings = AppComponents.getInstance().getPodcastSettings(appContext);
        List<String> ids = OfflineEpisodeRepository.getInstance(appContext).getOfflineEpisodeIds();
        List<Episode> episodes = AppComponents.getInstance().getEpisodeRepository(appContext).getEpisodesByIds(ids);
        Map<String, Long> downloadTimes = PodcastDbUtil.getDownloadTimes(appContext, ids);
        List<Episode> completed = new ArrayList<>();
        List<Episode> unfinished = new ArrayList<>();
        for (Episode episode : episodes) {
            (episode.isComplete() ? completed : unfinished).add(episode);
        }
        List<String> remove = new ArrayList<>();
        // IMMEDIATELY removes every completed episode regardless of download time; a mode not
        // listed here keeps them all.
        switch (settings.getDeleteMode()) {
            case IMMEDIATELY:
                for (Episode episode : completed) {
                    remove.add(episode.getEpisodeId());
                }
                break;
            case WITH_DELAY:
                remove.addAll(olderThan(completed, downloadTimes, settings.getCompletedKeepDays()));
                break;
            case KEEPING_COUNT:
                remove.addAll(beyondNewest(completed, downloadTimes, settings.getCompletedKeepEpisodeCount()));
                break;
            default:
                break;
        }
        // Unfinished episodes are deleted only under WITH_DELAY or KEEPING_COUNT; any other policy
        // keeps them all.
        switch (settings.getDeletePolicy()) {
            case WITH_DELAY:
                remove.addAll(olderThan(unfinished, downloadTimes, settings.getUncompletedKeepDays()));
                break;
            case KEEPING_COUNT:
                remove.addAll(beyondNewest(unfinished, downloadTimes, settings.getUncompletedKeepEpisodeCount()));
                break;
            default:
                break;
        }
        // Skips the delete call when nothing qualifies; the returned list is then empty.
        if (!remove.isEmpty()) {
            OfflineEpisodeRepository.deleteEpisodesById(appContext, remove);
        }
        return remove;
    }

    public static long downloadTime(Map<String, Long> downloadTimes, Episode episode) {
        Long time = downloadTimes.get(episode.getEpisodeId());
        // A missing time counts as 0, the oldest possible value, so such an episode falls below
        // the olderThan limit and sorts last in beyondNewest.
        return time == null ? 0L : time;
    }

    public static List<String> olderThan(List<Episode> episodes, Map<String, Long> downloadTimes, int days) {
        // For example, with days 7 the limit is seven days before now: an episode downloaded eight
        // days ago qualifies and one from six days ago stays. With days 0, anything downloaded
        // before this moment qualifies.
        long limit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        List<String> ids = new ArrayList<>();
        for (Episode episode : episodes) {
            if (downloadTime(downloadTimes, episode) < limit) {
                ids.add(episode.getEpisodeId());
            }
        }
        return ids;
    }

    public static List<String> beyondNewest(List<Episode> episodes, Map<String, Long> downloadTimes, int keep) {
        List<Episode> sorted = new ArrayList<>(episodes);
        // Sorts newest first by comparing b with a; the input list is copied so the caller's order
        // stays untouched.
        sorted.sort((a, b) -> Long.compare(downloadTime(downloadTimes, b), downloadTime(downloadTimes, a)));
        List<String> ids = new ArrayList<>();
        // The first keep entries survive. Five episodes with keep 3 lose the two oldest, and a
        // negative keep counts as 0, which removes them all.
        for (int i = Math.max(keep, 0); i < sorted.size(); i++) {
            ids.add(sorted.get(i).getEpisodeId());
        }
        return ids;
    }
}
