/*
 * Backs a storage settings screen. It publishes two LiveData values: whether external storage is
 * in use but not mounted, and a formatted used/free space line. It routes download and filter
 * toggles to the repository settings and the podcast service. Bulk deletions read the current list
 * from the base class's items LiveData: submitAll deletes every entry and submitFiltered deletes
 * only completed ones. Several toggles end with refreshFeed, which resyncs the offline playlist so
 * the feed reflects the new flags.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageSettingsViewModel extends BaseViewModel {

    /**
     * Starts false so observers see a defined value before refreshStorageUnmounted first runs.
     */
    public final androidx.lifecycle.MutableLiveData<Boolean> storageUnmounted =
            new androidx.lifecycle.MutableLiveData<>(Boolean.FALSE);
    /**
     * Has no initial value; it stays unset until the space query in loadStorageUsage calls back.
     */
    public final androidx.lifecycle.MutableLiveData<String> storageUsedText = new androidx.lifecycle.MutableLiveData<>();

    public StorageSettingsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The location label is chosen before the asynchronous query and captured by the callback, so
     * the label reflects the setting as it was when the call started.
     */
    public void loadStorageUsage() {
        Context ctx = getApplication().getApplicationContext();
        String storageLocation;
        if (AppComponents.getInstance().getSettings(ctx).isExternalStorageEnabled()) {
            storageLocation = ctx.getString(R.string.external);
        } else {
            storageLocation = ctx.getString(R.string.internal);
        }

        getOfflineRepository().loadUsedSpaceInfo(
                spaceInfo -> {
                    // Example: 1.2 GB used and 3 GB free on internal storage fill storage_used
                    // with the two formatted sizes followed by the internal label, in that order.
                    String latestStorageString = ctx.getString(R.string.storage_used,
                            Formatter.formatFileSize(ctx, spaceInfo.getUsedBytes()),
                            Formatter.formatFileSize(ctx, spaceInfo.getFreeBytes()),
                            storageLocation);
                    // setValue is LiveData's main-thread setter, so the callback must be delivered
                    // on the main thread.
                    storageUsedText.setValue(latestStorageString);
                },
                null);
    }

    @Override
    public void playEpisode(List<Episode> episodes, Episode episode) {
        // The list argument is ignored; playback starts from the chosen episode's id within the
        // offline playlist.
        PodcastHelper.playOfflinePlaylist(getApplication(), episode.getEpisodeId(), false);
    }

    @Override
    public void saveEpisodeOrder(List<Episode> episodes) {
        // The base stores the manual order first; grouping by podcast and the filter flag are
        // then both forced off.
        super.saveEpisodeOrder(episodes);

        PodcastSettings filterSettings = getRepository();
        filterSettings.setGroupByPodcast(false);
        getPodcastService().setSortByDownloadDate(false);
    }

    /**
     * Writes straight to the repository settings; no feed resync follows.
     */
    public void setAutoDownload(boolean autoDownload) {
        getRepository().setDownloadManagerAutomatic(autoDownload);
    }

    public boolean isAutoDownload() {
        return getRepository().isAutoDownloadAlwaysAllowed();
    }

    /**
     * Clears sort-by-download-date before resyncing, so the resync sees the cleared flag.
     */
    public void onFilterChanged(boolean updatePodcastName) {
        getPodcastService().setSortByDownloadDate(false);
        refreshFeed();
    }

    public void refreshStorageUnmounted() {
        // Any external state other than MEDIA_MOUNTED counts as unmounted, including a read-only
        // mount. The flag is raised only while external storage is in use.
        boolean enable = getRepository().isExternalStorageEnabled() &&
                !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        storageUnmounted.setValue(enable);
    }

    /**
     * Keeps only episodes whose isComplete() is true, in their original order, and deletes them;
     * with no complete episodes, an empty list is passed on.
     */
    public final void submitDownloadedItems(@NonNull List<Episode> originalList) {
        List<Episode> episodes = new ArrayList<>();
        for (Episode episode : originalList) {
            if (episode.isComplete()) {
                episodes.add(episode);
            }
        }
        deleteEpisodes(episodes);
    }

    public androidx.lifecycle.LiveData getStorageUnmounted() {
        return storageUnmounted;
    }

    public androidx.lifecycle.LiveData getStorageUsedText() {
        return storageUsedText;
    }

    /**
     * When no item list has been posted yet, an empty list is passed to deleteEpisodes.
     */
    public void submitAll() {
        ItemWrapper itemWrapper = getItemsLiveData().getValue();
        List<Episode> episodes = itemWrapper != null ? itemWrapper.getEntries() :
                Collections.emptyList();
        deleteEpisodes(episodes);
    }

    /**
     * Reads the same source as submitAll but deletes only completed episodes.
     */
    public void submitFiltered() {
        ItemWrapper itemWrapper = getItemsLiveData().getValue();
        List<Episode> episodes = itemWrapper != null ? itemWrapper.getEntries() :
                Collections.emptyList();
        submitDownloadedItems(episodes);
    }

    /**
     * Resyncs the offline playlist through the repository singleton, passing null as its only
     * argument.
     */
    public final void refreshFeed() {
        OfflineEpisodeRepository.getInstance(getApplication()).syncPlaylist(null);
    }

    /**
     * Stores the grouping flag before resyncing, so the refreshed feed is built with it.
     */
    public void setGroupByPodcast(boolean checked) {
        DebugLogger.debug("PodcastGuru", "setGroupByPodcast " + checked);
        PodcastSettings filterSettings = getRepository();
        filterSettings.setGroupByPodcast(checked);
        refreshFeed();
    }

    /**
     * Clears sort-by-download-date, then stores offlineOnly as the newest-first flag under the
     * "offline" key; no resync follows.
     */
    public void setOfflineOnly(boolean offlineOnly) {
        getPodcastService().setSortByDownloadDate(false);
        getPodcastService().setSortNewestFirst("offline", offlineOnly);
    }

    public boolean isGroupByPodcast() {
        PodcastSettings filterSettings = getRepository();
        return filterSettings.isGroupOfflineByPodcast();
    }

    /**
     * Both conditions are needed: setOfflineOnly(true) makes this true because it also clears
     * sort-by-download-date.
     */
    public boolean isOfflineOnly() {
        return getPodcastService().isSortNewestFirst("offline") &&
                !getPodcastService().isSortByDownloadDate();
    }

    public void enableOfflineOnly() {
        getPodcastService().setSortByDownloadDate(true);
        refreshFeed();
    }

}
