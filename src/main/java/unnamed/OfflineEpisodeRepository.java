/*
 * Tracks which episodes have files under the podcast download root and keeps the stored "offline"
 * playlist in step with them. init registers a download-state listener and a podcast-list
 * observer, then reload scans the disk on a single-thread executor, deletes files whose ids the
 * database no longer knows, fills the shared OfflineIdSet and opens initLatch. Until that latch
 * opens, queries fall back to the filesystem or database; afterwards they answer from the
 * in-memory set. Changes funnel into scheduleSync, which debounces into
 * OfflinePlaylistUpdater.refresh: it loads the playlist, prunes and adds ids, optionally sorts by
 * date, groups by podcast, saves and posts a LiveData signal.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

public class OfflineEpisodeRepository {
    private static final String LOG_TAG = "PodcastGuru";

    public final Context context;
    /**
     * Main-looper handler used to move listener notifications and download-state work onto the
     * main thread.
     */
    public final Handler mainHandler;
    /**
     * Shared between the executor thread, which replaces its contents in reload, and callers on
     * any thread; OfflineIdSet locks every access.
     */
    public final OfflineIdSet offlineIds;
    public final OfflinePlaylistUpdater playlist;
    /**
     * Starts at one and reaches zero after the first successful reload; later countDown calls do
     * nothing, and a failed reload leaves it at one, so awaitInit keeps blocking until some reload
     * succeeds.
     */
    public final CountDownLatch initLatch;
    /**
     * Single-thread executor handed to AsyncLoader for reloads, deletions and space queries.
     */
    public final ExecutorService executor;
    /**
     * Kept apart from mainHandler because scheduleSync clears every pending message on it; sharing
     * one handler would also drop the posted notifications.
     */
    public final Handler delayHandler;
    /**
     * Registered with the download manager in init; it holds this repository and posts back
     * through mainHandler.
     */
    public final EpisodeDownloadManager.StateListener listener = new DownloadStateListener(this);

    public static OfflineEpisodeRepository instance;

    /**
     * The first caller's context decides the instance and later contexts are ignored;
     * synchronization makes concurrent first calls create only one repository.
     */
    public static synchronized OfflineEpisodeRepository getInstance(Context ctx) {
        if (instance == null) {
            instance = new OfflineEpisodeRepository(ctx);
        }

        return instance;
    }

    /**
     * Plain list without locking; notifyPlaylistChanged iterates it only on the main thread.
     */
    public final List<OfflineEpisodeListener> listeners = new ArrayList<>();

    /**
     * Keeps the application context rather than the given one, so the singleton holds no
     * shorter-lived context. Nothing is loaded here; init must run before the set fills and the
     * latch opens.
     */
    public OfflineEpisodeRepository(Context ctx) {
        this.context = ctx.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.offlineIds = new OfflineIdSet();
        this.initLatch = new CountDownLatch(1);
        this.executor = Executors.newSingleThreadExecutor();
        this.playlist = new OfflinePlaylistUpdater();
        this.delayHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * True once the first reload succeeded; until then the id set is still empty.
     */
    public final boolean isInitialized() {
        return initLatch.getCount() == 0;
    }

    public boolean isDownloaded(Episode episode) {
        if (isInitialized()) {
            return offlineIds.containsEpisodeId(episode.getEpisodeId());
        } else {
            // Before init the answer comes from disk: the file named by the episode id inside that
            // episode's download dir, e.g. <dir>/ep42 for id ep42.
            File downloadPath = new File(DownloadPaths.getEpisodeDownloadDir(context, episode) + "/" + episode.getEpisodeId());
            return downloadPath.exists();
        }
    }

    public boolean isDownloadedById(String episodeId) {
        if (isInitialized()) {
            return offlineIds.containsEpisodeId(episodeId);
        } else {
            // Ids the database cannot resolve count as not downloaded.
            Episode episode = PodcastDbUtil.loadEpisode(context, episodeId);
            return (episode != null) && isDownloaded(episode);
        }
    }

    public void onEpisodeRemoved(String episodeId) {
        // Called on main thread
        if (isInitialized()) {
            // With the set loaded, the id is added to it and only this episode is announced;
            // before init a full reload rebuilds the set instead.
            offlineIds.addEpisodeId(episodeId);
            notifyPlaylistChanged(Collections.singletonList(episodeId));
        } else {
            reload();
        }

        // Listeners hear about the removal in both branches right away; a reload started above
        // finishes later on the executor.
        for (OfflineEpisodeListener listener : listeners) {
            listener.onEpisodeRemoved(episodeId);
        }
    }

    public void notifyPlaylistChanged(List<String> episodeIds) {
        // Calls from other threads re-post themselves to the main thread and return, so listeners
        // only ever run there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> notifyPlaylistChanged(episodeIds));
            return;
        }

        List<String> listenerEpisodeIds = null;
        // Listeners get their own copy, so later changes to the caller's list don't reach them;
        // null passes through as null, which reload sends after replacing the whole set.
        if (episodeIds != null) {
            listenerEpisodeIds = new ArrayList<>(episodeIds);
        }

        for (OfflineEpisodeListener listener : listeners) {
            listener.onPlaylistChanged(listenerEpisodeIds);
        }
    }

    /**
     * Each method locks the instance, and getEpisodeIds returns a snapshot list so callers can
     * iterate without holding the lock. Duplicate ids collapse, being stored in a set.
     */
    public static class OfflineIdSet {
        public final Set<String> episodeIds = new HashSet<>();

        public synchronized void addEpisodeId(String episodeId) {
            episodeIds.add(episodeId);
        }

        public synchronized List<String> getEpisodeIds() {
            return new ArrayList<>(episodeIds);
        }

        public synchronized boolean containsEpisodeId(String episodeId) {
            return episodeIds.contains(episodeId);
        }

        /**
         * Clears and refills under one lock, so readers never see a half-replaced set.
         */
        public synchronized void setEpisodeIds(List<String> ids) {
            episodeIds.clear();
            episodeIds.addAll(ids);
        }

        public synchronized int getCount() {
            return episodeIds.size();
        }
    }

    public void reload() {
        reloadWithCallback(null);
    }

    /**
     * The file scan, database filter and orphan deletion all run on the executor; only the success
     * path opens the latch, schedules a sync and notifies listeners, while failure just runs the
     * callback. Example: disk holds a, b and c and the database knows a and c, so b's files are
     * deleted and the set becomes {a, c}.
     */
    public void reloadWithCallback(Runnable callback) {
        AsyncLoader.execute("OfflineEpisodeRepository.reload", context, executor,
                new Runnable() {
                    @Override
                    public void run() {
                        List<String> episodeIds = listOfflineEpisodeIds(new File(DownloadPaths.getPodcastRootDir(context)));

                        // Get the list of episode ids that actually exist in the database of known podcasts,
                        // so we can delete episode files that are a mismatch.
                        Set<String> allValidEpisodeIds = new HashSet<>(PodcastDbUtil.filterEpisodeIdsInPodcasts(context, episodeIds));

                        // Delete orphaned episode (episodes on disk that are not in the database)
                        List<String> ids2Delete = episodeIds.stream().filter(x -> !allValidEpisodeIds.contains(x)).collect(Collectors.toList());
                        if (!ids2Delete.isEmpty()) {
                            DebugLogger.error(LOG_TAG, "Removing orphaned episodes: " + ids2Delete);
                            // Dropping the orphans before storing keeps deleted ids out of the
                            // set; removeAll also clears every repeat of an id found under more
                            // than one podcast folder.
                            episodeIds.removeAll(ids2Delete);
                            // Deletion matches file names across all podcast folders, so an orphan
                            // id is removed wherever it sits.
                            deleteEpisodesById(context, ids2Delete);
                        }

                        // Replaces the set wholesale, so ids whose files vanished since the last
                        // reload drop out here.
                        offlineIds.setEpisodeIds(episodeIds);
                    }
                }
        ).then(new Callbacks.SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // Must open the latch before scheduling the sync, since refresh returns
                        // early without syncing while isInitialized is false.
                        initLatch.countDown();
                        scheduleSync();
                        // Passes null rather than a list of ids, since the whole set was replaced.
                        notifyPlaylistChanged(null);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                },
                new Callbacks.FailureCallback<ApiError>() {
                    @Override
                    public void handleFailure(ApiError data) {
                        // On failure the latch stays closed and no sync or notification happens;
                        // only the callback runs.
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    /**
     * observeForever must be called on the main thread, and the observer is never removed, so
     * calling init again adds another observer alongside the first.
     */
    public void init() {
        AppComponents.getInstance().getDownloadManager(context).addListener(listener);

        AppComponents.getInstance().getPodcastListStore(context).getAllLiveList().observeForever(podcasts -> {
            PodcastSettings settings = AppComponents.getInstance().getSettings(context);
            // Podcast-list changes matter only when grouping by podcast, because sortByPodcast
            // orders groups by that list; before init they are ignored.
            if (isInitialized() && settings.isGroupOfflineByPodcast()) {
                scheduleSync();
            }
        });

        reload();
    }

    public final void scheduleSync() {
        // Debounce: only the last request within 150 ms triggers a sync
        delayHandler.removeCallbacksAndMessages(null);
        // Example: calls at 0, 100 and 200 ms leave one sync running at about 350 ms. Clearing
        // with null removes every pending message on delayHandler.
        delayHandler.postDelayed(() -> syncPlaylist(null), 150);
    }

    /**
     * Observers get null on each completed refresh; the value carries no data, only the signal.
     */
    public androidx.lifecycle.LiveData getPlaylistLiveData() {
        return playlist.getLiveData();
    }

    /**
     * Runs a refresh right away, skipping the debounce.
     */
    public void syncPlaylist(Runnable callback) {
        playlist.refresh(callback);
    }

    /**
     * Blocks the calling thread until the first successful reload. On interruption it reports the
     * error and returns anyway, so the caller may then read an empty set.
     */
    public void awaitInit() {
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            DebugLogger.error(LOG_TAG, "Wait for OfflineEpisodeRepository init failed");
            ErrorReporter.report(e);
        }
    }

    public void addListener(OfflineEpisodeListener listener) {
        // Adding the same listener twice, by equals, has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OfflineEpisodeListener listener) {
        listeners.remove(listener);
    }

    public interface OfflineEpisodeListener {
        void onEpisodeRemoved(String episodeId);

        void onPlaylistChanged(List<String> episodeIds);
    }

    /**
     * Only onEpisodeRemoved gets an empty default; subclasses still implement onPlaylistChanged.
     */
    public abstract static class OfflineEpisodeListenerAdapter implements OfflineEpisodeListener {
        @Override
        public void onEpisodeRemoved(String episodeId) {
        }
    }

    /**
     * Expects the layout root/<podcastDir>/<episodeId> and returns every second-level file name
     * except tmp_ ones. Example: root/p1/e1, root/p1/tmp_e2 and root/p2/e3 give [e1, e3]. A
     * missing root yields an empty list, and an id present in two podcast folders is listed twice.
     */
    public static List<String> listOfflineEpisodeIds(File podcastsRootDir) {
        List<String> episodeIds = new ArrayList<>();

        File[] podcasts = podcastsRootDir.listFiles();
        if (podcasts == null) {
            DebugLogger.d(LOG_TAG, "loadOfflineEpisodeIds: podcastsRootDir does not exist or is inaccessible");
            return episodeIds;
        }

        for (File podcast : podcasts) {
            // Plain files at the root level return null here and are skipped.
            File[] episodeIdFiles = podcast.listFiles();
            if ((episodeIdFiles != null) && (episodeIdFiles.length != 0)) {
                for (File episodeIdFile : episodeIdFiles) {
                    String filename = episodeIdFile.getName();
                    if (!filename.startsWith("tmp_")) {
                        episodeIds.add(filename);
                    }
                }
            }
        }

        return episodeIds;
    }

    /**
     * Blocks until init, then returns a snapshot copy the caller may change freely.
     */
    public List<String> getOfflineEpisodeIds() {
        awaitInit();
        List<String> episodeIds = offlineIds.getEpisodeIds();
        return episodeIds;
    }

    /**
     * Before init the count is taken from disk instead of the set.
     */
    public int getOfflineCount() {
        if (isInitialized()) {
            return offlineIds.getCount();
        } else {
            return countOfflineEpisodes(context);
        }
    }

    /**
     * Counts non-tmp_ entries one level inside each podcast folder, the same layout
     * listOfflineEpisodeIds reads; a null context trips a soft assertion and yields 0.
     */
    public static int countOfflineEpisodes(Context context) {
        if (context == null) {
            SoftAssertions.fail("Context is null!");
            return 0;
        }

        File podcastRootDir = new File(DownloadPaths.getPodcastRootDir(context));
        if (!podcastRootDir.exists()) {
            return 0;
        }

        File[] podcastDirs = podcastRootDir.listFiles();
        int count = 0;
        for (File f : podcastDirs) {
            // Non-directories at the root are skipped before their entries are listed.
            if (f.isDirectory()) {
                File[] episodeFiles = f.listFiles();
                for (File e : episodeFiles) {
                    // Don't count tmp_* files.
                    if (!e.getName().startsWith("tmp_")) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Byte counts: space used under the podcast root and free space on the filesystem holding it.
     */
    public static class SpaceInfo {
        public long usedBytes;
        public long freeBytes;

        public SpaceInfo(long usedBytes, long freeBytes) {
            this.usedBytes = usedBytes;
            this.freeBytes = freeBytes;
        }

        public long getFreeBytes() {
            return freeBytes;
        }

        public long getUsedBytes() {
            return usedBytes;
        }
    }

    /**
     * Creates the root if needed so StatFs gets an existing path; a failed mkdirs is only logged.
     * usedBytes is the recursive size of everything under the root, tmp_ files included.
     */
    public final SpaceInfo computeSpaceInfo() {
        File rootDir = new File(DownloadPaths.getPodcastRootDir(context));

        if (!rootDir.exists()) {
            if (!rootDir.mkdirs()) {
                DebugLogger.error(LOG_TAG, "Unable to create podcast directory");
            }
        }

        long usedBytes = FileUtils.sizeOfDirectory(rootDir);
        StatFs podcastRootDirStat = new StatFs(DownloadPaths.getPodcastRootDir(context));
        long freeBytes = podcastRootDirStat.getFreeBytes();

        return new SpaceInfo(usedBytes, freeBytes);
    }

    /**
     * Computes on the executor; onSuccess is called without a null check, while onFailure may be
     * null and a failure is logged either way.
     */
    public void loadUsedSpaceInfo(Consumer<SpaceInfo> onSuccess, Consumer<ApiError> onFailure) {
        AsyncLoader.execute("getUsedSpaceInfo", context, executor,
                new Callable<SpaceInfo>() {
                    @Override
                    public SpaceInfo call() {
                        return computeSpaceInfo();
                    }
                }).then(new Callbacks.SuccessCallback<SpaceInfo>() {
                    @Override
                    public void onSuccess(SpaceInfo data) {
                        onSuccess.accept(data);
                    }
                },
                new Callbacks.FailureCallback<ApiError>() {
                    @Override
                    public void handleFailure(ApiError data) {
                        DebugLogger.error(LOG_TAG, "getUsedSpaceInfo failed", data);
                        if (onFailure != null) {
                            onFailure.accept(data);
                        }
                    }
                });
    }

    /**
     * Runs computeSpaceInfo through AsyncLoader.runAndWait on the executor and returns null if
     * that throws.
     */
    public SpaceInfo getUsedSpaceInfoSync() {
        // A one-element array lets the lambda store its result, since Java lambdas can only
        // capture effectively final locals.
        final SpaceInfo[] result = new SpaceInfo[1];
        try {
            AsyncLoader.runAndWait(executor, () -> result[0] = computeSpaceInfo());
        } catch (Exception e) {
            DebugLogger.error(LOG_TAG, "getUsedSpaceInfoSync failed", e);
        }
        return result[0];
    }

    /**
     * Walks every file below the podcast root and deletes all but tmp_ ones; a file that fails is
     * logged and the walk continues. Directories stay, as FileUtils.listFiles returns only files.
     * Success or failure, reload resyncs the set with the disk and completion runs.
     */
    public void deleteAllEpisodes(Runnable completion) {
        AsyncLoader.execute("deleteAllOfflineEpisodes", context, executor, () -> {
            for (File file : FileUtils.listFiles(new File(DownloadPaths.getPodcastRootDir(context)), null, true)) {
                if (!file.getName().startsWith("tmp_")) {
                    try {
                        FileUtils.forceDelete(file);
                    } catch (IOException e) {
                        DebugLogger.error(LOG_TAG, "Failed to delete file: " + file.getAbsolutePath(), e);
                    }
                }
            }
        }).then(new Callbacks.SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        reload();
                        if (completion != null) {
                            completion.run();
                        }
                    }
                },
                new Callbacks.FailureCallback<ApiError>() {
                    @Override
                    public void handleFailure(ApiError data) {
                        DebugLogger.error(LOG_TAG, "deleteAllOfflineEpisodes failed", data);
                        reload();
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
    }

    public void deleteEpisodes(List<Episode> episodes, Runnable callback) {
        // Each episode's file is deleted on its own, and one failure is logged without stopping
        // the rest.
        AsyncLoader.execute("deleteOfflineEpisodes", context, executor, () -> {
            for (Episode episode : episodes) {
                File episodeFile = DownloadPaths.getEpisodeFile(context, episode);
                DebugLogger.d(LOG_TAG, "Deleting offline episode: " + episode.getTitle() + " from podcast " + episode.getPodcastId());
                try {
                    FileUtils.forceDelete(episodeFile);
                } catch (Exception e) {
                    DebugLogger.error(LOG_TAG, "Warning, failed to delete episode: " + episodeFile.getAbsolutePath(), e);
                }
            }
        }).then(new Callbacks.SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // Both outcomes reload, so the set matches whatever was actually deleted,
                        // and the callback runs either way.
                        reload();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                },
                new Callbacks.FailureCallback<ApiError>() {
                    @Override
                    public void handleFailure(ApiError data) {
                        DebugLogger.error(LOG_TAG, "deleteOfflineEpisodes failed", data);
                        reload();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    /**
     * Runs on the caller's thread, unlike the instance delete methods. It scans every podcast
     * folder and deletes each non-tmp_ file whose name is in episodeIds, so an id is removed from
     * all folders holding it. A missing root logs a warning and deletes nothing.
     */
    public static void deleteEpisodesById(Context context, List<String> episodeIds) {
        File podcastRootDir = new File(DownloadPaths.getPodcastRootDir(context));
        File[] podcastDirs = podcastRootDir.listFiles();

        if (podcastDirs == null) {
            DebugLogger.warn(LOG_TAG, "Warning: podcastsRootDir is null!  Can't deleteOfflineEpisodesById");
            return;
        }

        for (File podcastDir : podcastDirs) {
            File[] files = podcastDir.listFiles();
            if (files != null) {
                for (File episodeFile : files) {
                    String filename = episodeFile.getName();
                    if (!filename.startsWith("tmp_") && episodeIds.contains(filename)) {
                        try {
                            FileUtils.forceDelete(episodeFile);
                        } catch (Exception e) {
                            DebugLogger.error(LOG_TAG, "Warning, failed to delete episode: " + episodeFile.getAbsolutePath(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class that reads the outer context, offlineIds and isInitialized. The chain refresh,
     * updatePlaylist, optional date sort, sortByPodcast, savePlaylist, completeUpdate logs errors
     * at each step and carries on, so a failed sort still saves the playlist.
     */
    public class OfflinePlaylistUpdater {
        public final androidx.lifecycle.MutableLiveData playlistLiveData;

        public OfflinePlaylistUpdater() {
            this.playlistLiveData = new androidx.lifecycle.MutableLiveData();
        }

        public androidx.lifecycle.LiveData getLiveData() {
            return playlistLiveData;
        }

        /**
         * postValue may be called from any thread; the callback then runs on whichever thread
         * reached this point.
         */
        public final void completeUpdate(Runnable callback) {
            playlistLiveData.postValue(null);
            if (callback != null) {
                callback.run();
            }
        }

        public final void savePlaylist(PlaylistModel playlistModel, Runnable callback) {
            // completeUpdate runs whether or not the database update reported an error.
            AppComponents.getInstance().getPlaylistRepository(context).updatePlaylist(playlistModel, null, (Consumer<ApiError>) (err) -> {
                if (err != null) {
                    DebugLogger.error(LOG_TAG, "Error updating the playlist in db", err);
                }
                completeUpdate(callback);
            });
        }

        /**
         * When grouping is on, episodes are bucketed by podcast and the buckets ordered by the
         * podcast list, each bucket keeping its incoming order. Example: podcasts [P1, P2] and
         * playlist [e1 of P2, e2 of P1, e3 of P2] give [e2, e1, e3]. When off, the playlist is
         * saved as is.
         */
        public final void sortByPodcast(PlaylistModel playlistModel, Runnable callback) {
            PodcastSettings settings = AppComponents.getInstance().getSettings(context);
            if (settings.isGroupOfflineByPodcast()) {
                DebugLogger.d(LOG_TAG, "Sort offline playlist: group by podcast");
                AsyncLoader.execute("groupOfflineEpisodesByPodcast", context, () -> {
                    Map<String, String> episodePodcastIds = PodcastDbUtil.getEpisodePodcastIds(context, playlistModel.getEpisodeIds());
                    Map<String, List<String>> podcastEpisodeIds = new HashMap<>();
                    for (String episodeId : playlistModel.getEpisodeIds()) {
                        String podcastId = episodePodcastIds.get(episodeId);
                        // Episodes whose podcast the database can't name are skipped here, so they
                        // drop out of the saved playlist.
                        if (podcastId == null) {
                            continue;
                        }
                        List<String> episodeIds = podcastEpisodeIds.computeIfAbsent(podcastId, p -> new ArrayList<>());
                        episodeIds.add(episodeId);
                    }

                    // Make a map of podcastId -> index so we know what order to sort the episodes into.
                    List<Podcast> podcasts = AppComponents.getInstance().getPodcastListStore(context).getAllPodcastsList();
                    Map<String, Integer> podcastIndexes = new HashMap<>();
                    int idx = 0;
                    for (Podcast p : podcasts) {
                        podcastIndexes.put(p.getKey(), idx);
                        idx++;
                    }

                    // Podcasts without a known index end up at the bottom of the list
                    int nullIndex = podcasts.size();

                    // Each bucket gets an id as soon as it is created, so get(0) never fails;
                    // buckets tied at nullIndex have no defined order among themselves.
                    Stream<List<String>> episodeListStream = podcastEpisodeIds.values().stream().sorted(
                            (List<String> episode1List, List<String> episode2List) -> {
                                // Lookup the first episode in each of the two lists and compare their podcasts' positions
                                String episodeId1 = episode1List.get(0);
                                String episodeId2 = episode2List.get(0);

                                String podcastId1 = episodePodcastIds.get(episodeId1);
                                String podcastId2 = episodePodcastIds.get(episodeId2);

                                Integer podcastIndex1 = podcastIndexes.get(podcastId1);
                                Integer podcastIndex2 = podcastIndexes.get(podcastId2);

                                if (podcastIndex1 == null) {
                                    podcastIndex1 = nullIndex;
                                }

                                if (podcastIndex2 == null) {
                                    podcastIndex2 = nullIndex;
                                }

                                // Indexes lie between 0 and the podcast count, so the
                                // subtraction can't overflow.
                                return podcastIndex1 - podcastIndex2;
                            });

                    // Flatten the list and set it as our new playlist
                    List<String> sortedEpisodeIds = episodeListStream.flatMap(list -> list.stream()).collect(Collectors.toList());
                    playlistModel.setEpisodeIds(sortedEpisodeIds);
                }).then(ignored -> savePlaylist(playlistModel, callback),
                        err -> {
                            DebugLogger.error(LOG_TAG, "groupOfflineEpisodesByPodcast failed", err);
                            savePlaylist(playlistModel, callback);
                        });
            } else {
                DebugLogger.d(LOG_TAG, "Sort offline playlist: no grouping by podcast");
                savePlaylist(playlistModel, callback);
            }
        }

        /**
         * Three passes: drop playlist ids not in episodeIds, add ids from episodeIds not yet
         * listed, then drop downloaded ids no longer in the live set. Example: playlist [a, b, c]
         * with episodeIds [b, c, d] first loses a, then gains d.
         */
        public final void updatePlaylist(HashSet<String> downloadedEpisodeIds, List<String> episodeIds, PlaylistModel playlistModel, Runnable callback) {
            PodcastHelper.logPlaylist("staleOfflinePlaylist", playlistModel);

            // Anything in the playlist that is now no longer an installed episode, remove
            List<String> toRemove = new ArrayList<>();
            for (String episodeId : playlistModel.getEpisodeIds()) {
                if (!episodeIds.contains(episodeId)) {
                    toRemove.add(episodeId);
                }
            }

            if (!toRemove.isEmpty()) {
                playlistModel.removeEpisodes(toRemove);
            }

            // Anything downloaded but not in the playlist yet, add
            List<String> toAdd = new ArrayList<>();
            for (String episodeId : episodeIds) {
                if (!playlistModel.getEpisodeIds().contains(episodeId)) {
                    toAdd.add(episodeId);
                }
            }

            if (!toAdd.isEmpty()) {
                playlistModel.addMissingEpisodes(toAdd);
            }

            // Remove downloaded episodes from the playlist whose files are no longer present
            List<String> episodeIdsToCompletelyRemove = new ArrayList<>();
            // Since init has happened, isDownloadedById checks the live set, so this catches
            // downloaded ids removed from it after refresh took its snapshot; active downloads are
            // not in downloadedEpisodeIds and are never dropped here.
            for (String episodeId : playlistModel.getEpisodeIds()) {
                if (downloadedEpisodeIds.contains(episodeId)) {
                    if (!getInstance(context).isDownloadedById(episodeId)) {
                        episodeIdsToCompletelyRemove.add(episodeId);
                    }
                }
            }

            if (!episodeIdsToCompletelyRemove.isEmpty()) {
                playlistModel.removeEpisodes(episodeIdsToCompletelyRemove);
            }

            PodcastHelper.logPlaylist("offlinePlaylistBeforeSort", playlistModel);

            FeedCacheStore settings = AppComponents.getInstance().getFeedCacheStore(context);
            // Download-date order wins over an "offline" release-date order; with neither, the
            // order is left alone. Every branch, on success or error, continues into
            // sortByPodcast.
            if (settings.isSortByDownloadDate()) {
                DebugLogger.d(LOG_TAG, "Sort offline playlist by download date");
                List<String> episodeIdsToSort = playlistModel.getEpisodeIds();
                PodcastSorter.createRecentlyDownloadedTask(context, episodeIdsToSort).execute(sortedEpisodeIds -> {
                    playlistModel.setEpisodeIds((List) sortedEpisodeIds);
                    sortByPodcast(playlistModel, callback);
                },
                        err -> {
                            DebugLogger.error(LOG_TAG, "sortRecentlyDownloadedEpisodesFirst failed", (Throwable) err);
                            sortByPodcast(playlistModel, callback);
                        });
            } else if (settings.hasSortOrder("offline")) {
                DebugLogger.d(LOG_TAG, "Sort offline playlist by episode (release) date");
                List<String> episodeIdsToSort = playlistModel.getEpisodeIds();
                PodcastSorter.createSortTask(context, episodeIdsToSort, settings.isSortNewestFirst("offline")).execute(sortedEpisodeIds -> {
                    playlistModel.setEpisodeIds((List) sortedEpisodeIds);
                    sortByPodcast(playlistModel, callback);
                }, err -> {
                    DebugLogger.error(LOG_TAG, "sortByDate failed", (Throwable) err);
                    sortByPodcast(playlistModel, callback);
                });
            } else {
                DebugLogger.d(LOG_TAG, "Sort offline playlist: no sort order specified");
                sortByPodcast(playlistModel, callback);
            }
        }

        public void refresh(Runnable callback) {
            // Before init the callback runs directly and nothing is posted to the LiveData.
            if (!isInitialized()) {
                if (callback != null) {
                    callback.run();
                }
                return;
            }

            final List<String> episodeIds = new ArrayList<>();

            String[] currentIds = AppComponents.getInstance().getDownloadManager(context).getActiveIds();
            List<String> currentPlaylistIds = Arrays.asList(currentIds);

            List<String> downloadedEpisodeIds = offlineIds.getEpisodeIds();

            // Active download ids go in alongside finished ones, so in-progress episodes stay in
            // or join the playlist.
            episodeIds.addAll(currentPlaylistIds);
            episodeIds.addAll(downloadedEpisodeIds);

            // Downloaded episode IDs, for fast lookup
            HashSet<String> hashSet = new HashSet<>(downloadedEpisodeIds);

            // A load failure skips the update but still completes, so the callback runs and
            // observers get their signal.
            AppComponents.getInstance().getPlaylistRepository(context).loadPlaylist("offline", null, playlistModel -> {
                updatePlaylist(hashSet, episodeIds, playlistModel, callback);
            }, err -> {
                DebugLogger.error(LOG_TAG, "Error loading stale offline playlist", (Throwable) err);
                completeUpdate(callback);
            });
        }
    }
}
