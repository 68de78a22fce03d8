package unnamed;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dranerex.podcastguru.R;

/**
 * The account-bound store (AppComponents' info provider): whether the account's data is synced to
 * the cloud, and the seconds of each podcast's outro, which the player counts off the episode's end.
 */
public class PodcastStore implements InfoProvider {

    public static PodcastStore instance;

    public final Context appContext;
    public final MutableLiveData<Boolean> enabled = new MutableLiveData<>();

    public static synchronized PodcastStore getInstance(Context context) {
        if (instance == null) {
            instance = new PodcastStore(context);
        }
        return instance;
    }

    public PodcastStore(Context context) {
        appContext = context.getApplicationContext();
        enabled.postValue(Prefs.getBoolean(appContext, appContext.getString(R.string.pref_enable_cloud_sync_key), false));
    }

    @Override
    public LiveData<Boolean> getInfo() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        Prefs.putBoolean(appContext, appContext.getString(R.string.pref_enable_cloud_sync_key), enabled);
        this.enabled.postValue(enabled);
    }

    public long getCollectionSeconds(String collectionId) {
        return AppComponents.getInstance().getSettingsStore(appContext).getOutroSkipTime(collectionId);
    }
}
