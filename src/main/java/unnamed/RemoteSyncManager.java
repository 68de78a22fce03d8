package unnamed;

import android.content.Context;

/**
 * Starts the cloud sync of playlists once cloud sync is on and a non-anonymous user is signed in.
 */
public class RemoteSyncManager {

    public static RemoteSyncManager instance;

    public final Context appContext;

    public static synchronized RemoteSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteSyncManager(context);
        }
        return instance;
    }

    public RemoteSyncManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * onStarted (may be null) runs only when syncing was started by this call.
     */
    public void requestSync(Runnable onStarted) {
        SyncedPlaylistRepository playlists = SyncedPlaylistRepository.getInstance(appContext);
        if (playlists.started || !AppComponents.getInstance().isCloudSyncEnabled(appContext)
                || !FirebaseAuthHelper.isNonAnonymousUser()) {
            return;
        }
        playlists.startSyncing();
        if (onStarted != null) {
            onStarted.run();
        }
    }
}
