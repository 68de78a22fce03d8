/*
 * Builds, on the first loadFromIntent, a genre repository for the intent's genre id and the user's
 * normalized, lowercased region. It derives per-language podcast counts from the repository's live
 * list. loadIfEmpty, retryLoad and release add or remove the repository's observer under one tag.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The podcasts of one genre in the user's region, with the languages they use. The listing is
 * observed only between loadIfEmpty and release.
 */
public class BrowseResultsViewModel extends AndroidViewModel {

    public static final String TAG = "browse_results";

    public GenrePodcastRepository repository;
    public LiveData<Map<String, Integer>> languageCounts;
    public String title;

    public BrowseResultsViewModel(Application application) {
        super(application);
    }

    public void loadFromIntent(Intent intent) {
        // Later calls are ignored, so the view model keeps the repository it built first; every
        // other method needs this call to have run.
        if (repository != null) {
            return;
        }
        Bundle extras = intent.getExtras();
        // A missing extra becomes the string "null" through String.valueOf below.
        Object genreId = extras == null ? null : extras.get("key_extra_genre_id");
        title = intent.getStringExtra("key_extra_genre_name");
        String region = FeaturedRepository.normalizeCountry(PrefsSettingsStore.getInstance(getApplication()).getRegionCode()).toLowerCase(Locale.ROOT);
        repository = new GenrePodcastRepository(getApplication(), region, String.valueOf(genreId));
        // The counts follow the repository's list, so they are recomputed on each new podcast
        // list.
        languageCounts = Transformations.map(repository.getLiveData(), podcasts -> LanguageFilters.countLanguages((List) podcasts));
    }

    public String getTitle() {
        return title;
    }

    public LiveData getPodcasts() {
        return repository.getLiveData();
    }

    public LiveData<Map<String, Integer>> getLanguageCounts() {
        return languageCounts;
    }

    public Map<String, Integer> getAvailableLanguages() {
        return languageCounts.getValue();
    }

    public LiveData getSelectedLanguages() {
        return AppComponents.getInstance().getSettingsStore(getApplication()).getLanguagesToFilterLiveData();
    }

    public void loadIfEmpty() {
        repository.addObserver(getApplication(), TAG);
    }

    public void retryLoad() {
        // Removing and re-adding under the same tag leaves exactly one observer registered under
        // that tag.
        repository.removeObserver(TAG);
        repository.addObserver(getApplication(), TAG);
    }

    public void release() {
        repository.removeObserver(TAG);
    }
}
