/*
 * Creates the app's two notification channels, using string resources as their visible names: one
 * for new episodes at default importance and one for live episodes at high importance.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.dranerex.podcastguru.R;

/**
 * The notification channels for new and live episodes.
 */
public final class NotificationChannelHelper {

    /**
     * The channel ids are public so that code posting notifications can name these channels.
     */
    public static final String CHANNEL_NEW_EPISODES = "new_episodes";
    public static final String CHANNEL_LIVE_EPISODES = "live_episodes";

    public static void registerChannels(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_NEW_EPISODES,
                context.getString(R.string.notif_channel_new_episodes), NotificationManager.IMPORTANCE_DEFAULT));
        // High importance lets live-episode notifications make sound and appear more prominently
        // than new-episode ones.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_LIVE_EPISODES,
                context.getString(R.string.notif_channel_live_episodes), NotificationManager.IMPORTANCE_HIGH));
    }
}
