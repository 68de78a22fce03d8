/*
 * Each load asks PodchaserManager for one page of recent episodes and tags it with a new
 * requestId; a callback acts only while its id is still current, so a newer load or a cancel makes
 * older results and errors be dropped.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dranerex.podcastguru.model.Episode;

import java.util.List;

/**
 * The episodes trending in the catalog over the last 30 days, and the user's language selection.
 * After cancel, a load in flight delivers nothing.
 */
public class PopularEpisodesViewModel extends AndroidViewModel {

    /**
     * Only the first page is fetched, at offset 0, sorted descending.
     */
    public static final int PAGE_SIZE = 50;

    public final MutableLiveData<List<Episode>> episodes = new MutableLiveData<>();
    public boolean loading;
    public int requestId;

    public PopularEpisodesViewModel(Application application) {
        super(application);
    }

    public LiveData<List<Episode>> getEpisodes() {
        return episodes;
    }

    public LiveData getLanguageFilter() {
        return AppComponents.getInstance(getApplication()).getSettingsStore(getApplication()).getLanguagesToFilterLiveData();
    }

    public boolean isLoading() {
        return loading;
    }

    public void load() {
        loading = true;
        // Example: load takes id 1, cancel raises requestId to 2, and the later callback for 1
        // sees 1 != 2 and does nothing.
        int request = ++requestId;
        PodchaserManager.getInstance(getApplication()).fetchRecentEpisodes(new EpisodeFilter(PAGE_SIZE, 0, SortDirection.DESC),
                result -> {
                    if (request == requestId) {
                        loading = false;
                        // postValue may be called from any thread and delivers on the main thread.
                        episodes.postValue(((EpisodesResult) result).episodes);
                    }
                },
                error -> {
                    if (request == requestId) {
                        loading = false;
                        // Errors are only logged; episodes keeps its previous value.
                        DebugLogger.e("PodcastGuru", "Popular episodes load failed", (Throwable) error);
                    }
                });
    }

    public void cancel() {
        requestId++;
        loading = false;
    }
}
