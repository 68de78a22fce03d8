/*
 * Gives the Discover screen the shared FeaturedSource's sections and its failed-refresh flag. It
 * adds a map of language counts derived from every podcast in the current sections, and the user's
 * language filter from the settings store. refresh forwards to the source with the application
 * context.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Featured sections of the Discover tab, the languages their podcasts use and the user's
 * language selection.
 */
public class FeaturedPodcastViewModel extends AndroidViewModel {

    public final FeaturedSource source;
    public final LiveData<Map<String, Integer>> languages;

    public FeaturedPodcastViewModel(Application application) {
        super(application);
        source = AppComponents.getInstance(application).getFeaturedSource(application);
        // Recomputed each time the sections change, and only while languages has an active
        // observer. A null section list counts as no podcasts, which gives the count of an empty
        // list.
        languages = Transformations.map((LiveData<List<GenreSection>>) source.getGroups(), sections -> {
            List<Podcast> podcasts = new ArrayList<>();
            if (sections != null) {
                for (GenreSection section : sections) {
                    podcasts.addAll(section.getPodcasts());
                }
            }
            return LanguageFilters.countLanguages(podcasts);
        });
    }

    public void refresh() {
        source.refresh(getApplication());
    }

    public LiveData<List<GenreSection>> getSectionsLiveData() {
        return source.getGroups();
    }

    /**
     * True after a refresh that failed.
     */
    public LiveData<Boolean> getRefreshFailedLiveData() {
        // The source's loading value serves as the failure flag, so observers must read true as a
        // failed refresh.
        return source.getLoading();
    }

    public LiveData<Map<String, Integer>> getLanguagesLiveData() {
        return languages;
    }

    public LiveData getSelectedLanguagesLiveData() {
        // Read from the settings store on each call, not cached in this view model.
        return AppComponents.getInstance(getApplication()).getSettingsStore(getApplication()).getLanguagesToFilterLiveData();
    }
}
