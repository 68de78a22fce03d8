/*
 * Mirrors the subscription service's active podcast list into a LiveData for picking shortcut
 * targets. reload only asks the service to rebuild its ordered lists, and any new list then
 * reaches observers through the mediator source.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.dranerex.podcastguru.model.Podcast;

import java.util.List;

/**
 * The subscribed podcasts a launcher shortcut can be made for, in the library's order.
 */
public class ShortcutViewModel extends ServiceViewModel {
    public final MediatorLiveData<List<Podcast>> podcasts = new MediatorLiveData<>();

    public ShortcutViewModel(Application application) {
        super(application);
        // The source list is untyped, so each value is cast to a list of podcasts unchecked.
        podcasts.addSource(getSubscriptionService().getActiveLiveList(), list -> podcasts.setValue((List<Podcast>) list));
    }

    public LiveData<List<Podcast>> getPodcasts() {
        return podcasts;
    }

    public void reload() {
        getSubscriptionService().refreshOrderedLists();
    }
}
