/*
 * View model for the offline episodes screen, built on the shared playlist view model. It adds a
 * storage-usage text, computed off the main thread on its own single-thread executor and published
 * through LiveData, and a flag telling whether selected external storage is unmounted. It also has
 * a one-shot "downloaded only" delete mode. Several overrides point finished state, download
 * state, download deletion and sorting at the offline-specific preferences, or trigger a
 * repository reload of the offline list. The executor is shut down when the view model is cleared.
 */
package com.dranerex.podcastguru.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.vallanor.android.http.download.DownloadService;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseEpisodeListFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.repository.local.PlaylistRepository;

import logging.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import helpers.EpisodeUtils;
import helpers.StorageInfo;

import async.AsyncError;
import async.AsyncExecutor;
import async.AsyncOperation;

import playlists.PlaylistData;

import settings.SettingsManager;

public class OfflineEpisodesListViewModel extends PlaylistFragmentViewModel {

    /**
     * Starts false and changes only when checkStorageMounted runs.
     */
    private final MutableLiveData<Boolean> storageUnmounted = new MutableLiveData<>(false);
    /**
     * Has no value until the first loadUsedSpace operation succeeds, so observers see nothing
     * before then.
     */
    private final MutableLiveData<String> usedSpace = new MutableLiveData<>();
    /**
     * With a single thread, used-space computations run one at a time in the order they were
     * requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Applies to the next deleteCurrentEpisodes call only, which resets it after a downloaded-only
     * delete.
     */
    private boolean downloadedOnly = false;

    public OfflineEpisodesListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Logs a warning without the error details, and usedSpace keeps its previous value.
     */
    private static void logUsedSpaceError(@NonNull AsyncError error) {
        AppLog.warning("PodcastGuru", "Can't get used space for offline episodes");
    }

    /**
     * Passes no callback, so callers do not wait for the offline list to reload after a grouping
     * or filter change.
     */
    private void clearOfflineState() {
        PlaylistRepository.getInstance(getApplication()).reloadOfflineEpisodes(null);
    }

    /**
     * For example, if 2 of 5 episodes report isDownloaded, only those 2 go to the inherited
     * deleteEpisodes.
     */
    private void deleteDownloadedEpisodes(@NonNull DownloadService downloadService,
                                          @NonNull List<Episode> allEpisodes,
                                          @NonNull BaseEpisodeListFragment fragment) {
        ArrayList<Episode> downloadedEpisodes = new ArrayList<>();
        for (Episode episode : allEpisodes) {
            if (episode.isDownloaded()) {
                downloadedEpisodes.add(episode);
            }
        }
        deleteEpisodes(downloadService, downloadedEpisodes, fragment);
    }

    /**
     * Runs on the executor thread, filling the string's three placeholders with used space,
     * capacity and the location label.
     */
    private static String buildStorageUsedText(Context context, String location) {
        return context.getString(R.string.storage_used,
                StorageInfo.formatUsedSpace(context),
                StorageInfo.formatCapacity(context),
                location);
    }

    /**
     * With no playlist data yet, an empty list is passed on, and the inherited deleteEpisodes
     * returns early because its own data is null.
     */
    public void deleteCurrentEpisodes(@NonNull DownloadService downloadService,
                                      @NonNull BaseEpisodeListFragment fragment) {
        PlaylistData playlistData = getPlaylistData().getValue();
        List<Episode> allEpisodes = Collections.emptyList();
        if (playlistData != null) {
            allEpisodes = playlistData.getEpisodes();
        }
        if (downloadedOnly) {
            deleteDownloadedEpisodes(downloadService, allEpisodes, fragment);
            downloadedOnly = false;
        } else {
            deleteEpisodes(downloadService, allEpisodes, fragment);
        }
    }

    public void setDownloadedOnly(boolean selected) {
        downloadedOnly = selected;
    }

    public void setGroupByPodcast(boolean groupByPodcast) {
        AppLog.debug("PodcastGuru", "setGroupByPodcast " + groupByPodcast);
        getSettings().setGroupByPodcast(groupByPodcast);
        clearOfflineState();
    }

    /**
     * Clears the offline filter flag before storing the "offline" playlist option.
     */
    public void setOfflinePlaylist(boolean offlinePlaylist) {
        getPlaylistPreferences().setOfflineFilter(false);
        getPlaylistPreferences().setPlaylistOption("offline", offlinePlaylist);
    }

    public boolean isGroupByPodcast() {
        return getSettings().isGroupByPodcast();
    }

    /**
     * True only when the "offline" option is set and the offline filter flag is false.
     */
    public boolean isOfflineFilterOn() {
        return getPlaylistPreferences().isPlaylistOptionSet("offline") &&
               !getPlaylistPreferences().isOfflineFilter();
    }

    public void turnOnOfflineFilter() {
        getPlaylistPreferences().setOfflineFilter(true);
        clearOfflineState();
    }

    /**
     * Resolves the storage label on the calling thread, so only the formatting runs on the
     * executor, and the result reaches usedSpace through the success callback.
     */
    public void loadUsedSpace() {
        Context context = getApplication().getApplicationContext();
        String storageLocation = SettingsManager.getInstance().getSettings(context).useExternalStorage()
                ? context.getString(R.string.external)
                : context.getString(R.string.internal);
        AsyncOperation<String> usedSpaceOp = AsyncExecutor.execute("get_used_space_async_op", context, executor,
                () -> buildStorageUsedText(context, storageLocation));
        usedSpaceOp.setCallbacks(usedSpace::setValue, (e) -> logUsedSpaceError(e));
    }

    @Override
    public void deleteDownload(@NonNull List<Episode> episodes, @NonNull Episode episode) {
        // Deletes the downloaded file by episode id instead of removing the episode from a
        // playlist, as the base method does; the list argument is unused.
        EpisodeUtils.deleteDownloadedEpisode(getApplication(), episode.getId(), false);
    }

    @Override
    public void onEpisodeOrderChanged(@NonNull List<Episode> episodes) {
        // After the base method saves the manual order, grouping and the offline filter are turned
        // off so they do not override the new order.
        super.onEpisodeOrderChanged(episodes);
        getSettings().setGroupByPodcast(false);
        getPlaylistPreferences().setOfflineFilter(false);
    }

    @Override
    public void setFinishedState(boolean finished) {
        getPlaylistPreferences().setOfflineFinishedState(finished);
    }

    @Override
    public boolean isPlaylistDownloaded() {
        return getPlaylistPreferences().isOfflineDownloaded();
    }

    /**
     * Ignores the argument: instead of sorting in memory, it clears the offline filter and asks
     * the repository to reload.
     */
    @Override
    public void sortEpisodes(boolean sort) {
        getPlaylistPreferences().setOfflineFilter(false);
        clearOfflineState();
    }

    public void checkStorageMounted() {
        // Internal storage always yields false; with external storage it is true for any state
        // other than MEDIA_MOUNTED.
        storageUnmounted.setValue(getSettings().useExternalStorage() &&
                           !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    public LiveData<Boolean> getStorageUnmounted() {
        return storageUnmounted;
    }

    public LiveData<String> getUsedSpace() {
        return usedSpace;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Lets a computation already submitted finish but accepts no new ones, so loadUsedSpace
        // must not be called after clearing.
        executor.shutdown();
    }
}
