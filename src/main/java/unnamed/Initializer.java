package unnamed;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.dranerex.podcastguru.R;

/**
 * Runs after a sign-in: the user's data services (cloud sync mirrors, playlist sync) are started
 * and the preference defaults are written for values the user never set.
 */
public class Initializer {
    public Context context;

    public Initializer with(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public void start() {
        getUserDataInitializer(context).initialize();
        getDefaultsInitializer(context).populateDefaults();
    }

    public Initializer getUserDataInitializer(Context context) {
        return with(context);
    }

    public Initializer getDefaultsInitializer(Context context) {
        return with(context);
    }

    public void initialize() {
        AppComponents.getInstance(context).startServices(context);
        RemoteSyncManager.getInstance(context).requestSync(null);
    }

    public void populateDefaults() {
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }
}
