/*
 * Acts as a process-wide locator: init or getInstance(Context) creates one AppComponents holding
 * the application context. Most getters delegate to the DefaultContextProviders factory, and a few
 * call a class's own getInstance. The static methods drive cloud sync. enableCloudSync writes the
 * preference and then calls startServices, which starts the mirrors only when that preference is
 * on and the user is non-anonymous. disableCloudSync and reset stop the mirrors and point settings
 * back at local storage. The cloud-sync preference is the state these paths share, so it must be
 * written before startServices reads it.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.repository.mirror.CloudPodcastTagsRepository;

/**
 * The app's service locator: hands out the stores and repositories that its providers create, and
 * starts or stops the cloud-sync services.
 */
public class AppComponents implements AppComponent {

    /**
     * Stays null until init or getInstance(Context) runs; the no-argument getInstance returns it
     * as is, so calling that first yields null.
     */
    public static AppComponents instance;

    public final Context appContext;
    /**
     * Every provider-backed getter below goes through this factory; whether a getter returns a new
     * or a shared object is decided there.
     */
    public final ContextProviders providers = new DefaultContextProviders();

    public AppComponents(Context context) {
        // Keeps the application context, not the caller's, because this object is held in a static
        // field for the life of the process.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized and guarded by the null check, so concurrent first calls create one instance;
     * later calls ignore their context argument.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppComponents(context);
        }
    }

    public static AppComponents getInstance() {
        return instance;
    }

    public static AppComponents getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * Runs once the stored data has been updated: the subscription store starts loading.
     */
    public static void onAppReady(Context context) {
        // The returned store is discarded: the call matters only for creating it through the
        // provider.
        getInstance(context).getPodcastListStore(context);
    }

    /**
     * Stops the cloud-sync services after sign-out or account deletion; settings are read from the
     * local store again.
     */
    public static void reset(Context context) {
        // Undoes registerListeners from startServices, and the lines after it undo the other
        // starts; playlist syncing, which startServices does not start, is paused only if it has
        // started.
        SettingsRepository.getInstance(context).unregisterListeners();
        SettingsRepository.getInstance(context).setStorageType(SettingsRepository.StorageType.LOCAL);
        CloudTokenRepository.getInstance(context).stopSync();
        SubscriptionManager.getInstance(context.getApplicationContext()).stopListening();
        CloudPodcastTagsRepository.getInstance(context).stopListening();
        if (SyncedPlaylistRepository.getInstance(context).started) {
            SyncedPlaylistRepository.getInstance(context).pauseSyncing();
        }
    }

    /**
     * Turns the cloud-sync setting on and starts the sync services (they need a non-anonymous user).
     */
    public static void enableCloudSync(Context context) {
        // The preference is written first because startServices returns early unless
        // isCloudSyncEnabled reads true.
        Prefs.putBoolean(context, context.getString(R.string.pref_enable_cloud_sync_key), true);
        getInstance(context).startServices(context);
        // The sync request is made even when startServices returned early for an anonymous user.
        RemoteSyncManager.getInstance(context).requestSync(null);
    }

    public static void disableCloudSync(Context context) {
        Prefs.putBoolean(context, context.getString(R.string.pref_enable_cloud_sync_key), false);
        // reset is called unconditionally, so disabling when sync was never on still unregisters
        // listeners and stops each service.
        reset(context);
    }

    public boolean isCloudSyncEnabled(Context context) {
        // Defaults to false, so cloud sync stays off until enableCloudSync writes true.
        return Prefs.getBoolean(context, context.getString(R.string.pref_enable_cloud_sync_key), false);
    }

    /**
     * Starts the Firestore mirrors when cloud sync is on and a non-anonymous user is signed in.
     */
    @Override
    public void startServices(Context context) {
        // Both conditions must hold; with either missing, nothing starts and no state changes.
        if (!isCloudSyncEnabled(context) || !FirebaseAuthHelper.isNonAnonymousUser()) {
            return;
        }
        SettingsRepository.getInstance(context).registerListeners();
        CloudTokenRepository.getInstance(context).startSync();
        SubscriptionManager.getInstance(context.getApplicationContext()).startSync();
        CloudPodcastTagsRepository.getInstance(context).startListening();
    }

    public SubscriptionIndex getSubscriptionIndex(Context context) {
        return providers.createFirstProvider(context);
    }

    public PlaylistRepository getPlaylistRepository(Context context) {
        return providers.createSecondProvider(context);
    }

    public SettingsStore getSettingsStore(Context context) {
        return providers.createThirdProvider(context);
    }

    public InfoProvider getInfoProvider(Context context) {
        return providers.createFourthProvider(context);
    }

    public PodcastListStore getPodcastListStore(Context context) {
        return providers.createFifthProvider(context);
    }

    public PodcastCallback getPodcastCallback(Context context) {
        return providers.createSixthProvider(context);
    }

    public RatingRepository getRatingManager(Context context) {
        // Unlike the provider-backed getters, this one, getAppSettings, getStatsRepository and
        // getStore use each class's own getInstance instead of the providers factory.
        return RatingRepository.getInstance(context);
    }

    public PodcastActions getPodcastActions(Context context) {
        return providers.createSeventhProvider(context);
    }

    public FeedCacheStore getFeedCacheStore(Context context) {
        return providers.createEighthProvider(context);
    }

    public PodcastRepository getPodcastRepository(Context context) {
        return providers.createNinthProvider(context);
    }

    public EpisodeRepository getEpisodeRepository(Context context) {
        return providers.createTenthProvider(context);
    }

    public EpisodeDownloadManager getDownloadManager(Context context) {
        return providers.createTwelfthProvider(context);
    }

    /**
     * This getter and getPodcastSettings both call the thirteenth provider, so they return
     * whatever that one method returns.
     */
    public PodcastSettings getSettings(Context context) {
        return providers.createThirteenthProvider(context);
    }

    public PodcastSettings getPodcastSettings(Context context) {
        return providers.createThirteenthProvider(context);
    }

    public AppSettings getAppSettings(Context context) {
        return AppSettings.getInstance(context);
    }

    public PlaybackStateStore getPlaybackHistory(Context context) {
        return providers.createFourteenthProvider(context);
    }

    public FeaturedSource getFeaturedSource(Context context) {
        return providers.createFifteenthProvider(context);
    }

    public ProgressTracker getProgressTracker(Context context) {
        return providers.createSixteenthProvider(context);
    }

    public StatsRepository getStatsRepository(Context context) {
        return StatsRepository.getInstance(context);
    }

    public PodcastStore getStore(Context context) {
        return PodcastStore.getInstance(context);
    }
}
