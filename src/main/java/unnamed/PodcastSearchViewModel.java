/*
 * Runs podcast searches and publishes their results through LiveData, tagging each search with a
 * generation number so a reply to an older search never overwrites a newer one. refresh picks the
 * client and starts the search, deliver filters and publishes, and resultQuery records the term
 * behind the published results. Subscribed podcasts are read from the database into a
 * key-to-podcast map by a separate call.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Podcast search with the engine chosen in settings ("tpi" for Podcast Index, otherwise iTunes).
 * Only the results of the latest search are published; the subscribed podcasts are loaded on
 * request so the list can mark them.
 */
public class PodcastSearchViewModel extends AndroidViewModel {
    public final MutableLiveData<DbResult<List<Podcast>>> searchResults = new MutableLiveData<>();
    public final MutableLiveData<Map<String, Podcast>> subscribedPodcasts = new MutableLiveData<>();
    public String query;
    public String resultQuery;
    public List<Podcast> cachedResults;
    /**
     * Raised by every refresh; a reply is published only if it carries the current value.
     */
    public int searchGeneration;

    public PodcastSearchViewModel(Application application) {
        super(application);
    }

    /**
     * Stores the query without searching; refresh or updateQuery must follow for results.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /** Searches again when the query changed or a refresh is forced. */
    public void updateQuery(String query, boolean forceRefresh) {
        // Objects.equals handles null, so going from a null query to null counts as no change.
        if (forceRefresh || !Objects.equals(query, this.query)) {
            this.query = query;
            refresh();
        }
    }

    public void refresh() {
        final String term = query;
        // term and generation are captured before the call so each reply knows which search it
        // answers: searches for "a" (generation 1) and then "ab" (2) publish only the "ab" reply,
        // even if the "a" reply arrives last.
        final int generation = ++searchGeneration;
        Context context = getApplication();
        Callbacks.SuccessCallback success = data -> deliver(generation, term, DbResult.success((List<Podcast>) data));
        // Failures pass the same generation check, so a stale error is dropped too.
        Callbacks.ErrorCallback error = e -> deliver(generation, term, DbResult.failure((Throwable) e));
        if ("tpi".equals(AppComponents.getInstance(context).getAppSettings(context).getSearchEngine())) {
            PodcastIndexRepository.getInstance(context).searchPodcasts(term, true, success, error);
        } else {
            ITunesClient.getInstance(context).searchPodcasts(term, false, success, error);
        }
    }

    public final void deliver(int generation, String term, DbResult<List<Podcast>> result) {
        if (generation != searchGeneration) {
            return;
        }
        // resultQuery differs from query while a newer search is still pending.
        resultQuery = term;
        // LiveData.setValue requires the main thread, so deliver must be called there.
        searchResults.setValue(result);
    }

    public void loadSubscribedPodcasts() {
        Context context = getApplication();
        AsyncLoader.execute("search_subscribed_podcasts", context, () -> {
            Map<String, Podcast> byKey = new HashMap<>();
            for (Podcast podcast : PodcastDbUtil.getSubscribedPodcasts(context)) {
                // A duplicate key keeps the podcast read last.
                byKey.put(podcast.getKey(), podcast);
            }
            return byKey;
        }).then(subscribedPodcasts::setValue,
                e -> DebugLogger.error("PodcastGuru", "Can't load subscribed podcasts", e));
    }

    public LiveData<DbResult<List<Podcast>>> getSearchResults() {
        return searchResults;
    }

    public LiveData<Map<String, Podcast>> getSubscribedPodcasts() {
        return subscribedPodcasts;
    }

    public List<Podcast> getCachedResults() {
        return cachedResults;
    }

    public void setCachedResults(List<Podcast> results) {
        cachedResults = results;
    }

    public String getResultQuery() {
        return resultQuery;
    }
}
