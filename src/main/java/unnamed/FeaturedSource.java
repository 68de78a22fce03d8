package unnamed;

import android.content.Context;

import androidx.lifecycle.LiveData;

/**
 * The featured podcasts of the Discover tab.
 */
public interface FeaturedSource {
    LiveData getPodcasts();

    LiveData getGroups();

    LiveData getLoading();

    void refresh(Context context);
}
