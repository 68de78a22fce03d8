/*
 * Posts one notification per episode on either the new-episodes channel or the live channel, after
 * checking the app-wide setting, the system permission and each podcast's own setting. A
 * notification's id is the hash of the episode id. The same id goes into the content intent and
 * into the Play and Download broadcast intents, so the receiver can cancel that notification. The
 * podcast key stored in the extras lets notifyUnsubscribed find and cancel one podcast's
 * notifications.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.receiver.PlayCommandReceiver;

import java.util.List;

/**
 * Notifies new and live episodes, with Play and Download actions handled by PlayCommandReceiver.
 * Nothing is posted while notifications are turned off in the settings or not permitted, nor for a podcast whose
 * own notifications are off.
 */
public final class EpisodeNotifier {

    public static final String EXTRA_PODCAST_ID = "EpisodeNotifier.podcast_id";
    public static final String ACTION_PLAY = "PlayCommandReceiver.action_play";

    public static boolean isEnabled(Context context) {
        // The setting counts as on when it was never stored, and both it and the system permission
        // must allow notifications.
        return Prefs.getBoolean(context, context.getString(R.string.pref_notifications_enabled_key), true)
                && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void notifyNewEpisodes(Context context, List<? extends FeedItem> episodes) {
        notifyAll(context, episodes, NotificationChannelHelper.CHANNEL_NEW_EPISODES, false);
    }

    public static void notifyNewLiveEpisodes(Context context, List<? extends FeedItem> episodes) {
        notifyAll(context, episodes, NotificationChannelHelper.CHANNEL_LIVE_EPISODES, true);
    }

    public static void notifyAll(Context context, List<? extends FeedItem> episodes, String channel, boolean live) {
        // Returns before registering channels when there is nothing to post.
        if (episodes == null || episodes.isEmpty() || !isEnabled(context)) {
            return;
        }
        NotificationChannelHelper.registerChannels(context);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        for (FeedItem episode : episodes) {
            // Skips an episode whose podcast has its own notifications turned off, checked through
            // the feed cache store for each episode.
            if (!AppComponents.getInstance().getFeedCacheStore(context).isPodcastNotificationsEnabled(episode.getCollectionId())) {
                continue;
            }
            // Because the id is the hash of the episode id, a second notification of the same
            // episode replaces the first instead of adding another. Distinct episode ids can still
            // share a hash.
            int id = episode.getId().hashCode();
            Bundle extras = new Bundle();
            // Stored so that notifyUnsubscribed can match shown notifications to a podcast key.
            extras.putString(EXTRA_PODCAST_ID, episode.getCollectionId());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                    .setSmallIcon(R.drawable.ic_notification_episode)
                    .setContentTitle(live ? context.getString(R.string.notif_live_now, episode.getCollectionName()) : episode.getCollectionName())
                    .setContentText(episode.getTitle())
                    .setAutoCancel(true)
                    .addExtras(extras)
                    .setContentIntent(PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .addAction(0, context.getString(R.string.notif_action_play), command(context, ACTION_PLAY, episode, id));
            // Live episodes get only the Play action; other episodes also get Download.
            if (!live) {
                builder.addAction(0, context.getString(R.string.notif_action_download),
                        command(context, PlayCommandReceiver.ACTION_DOWNLOAD, episode, id));
            }
            try {
                manager.notify(id, builder.build());
            } catch (SecurityException e) {
                DebugLogger.w("PodcastGuru", "New episode notification not permitted");
                return;
            }
        }
    }

    public static PendingIntent command(Context context, String action, FeedItem episode, int notificationId) {
        Intent intent = new Intent(context, PlayCommandReceiver.class).setAction(action)
                .putExtra(PlayCommandReceiver.EXTRA_TRACK_GUID, episode.getId())
                .putExtra(PlayCommandReceiver.EXTRA_NOTIFICATION_ID, notificationId);
        // The request code varies with both the action and the notification id. Without that,
        // FLAG_UPDATE_CURRENT could overwrite another episode's pending command with this track
        // GUID.
        return PendingIntent.getBroadcast(context, (action + notificationId).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancel(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }

    /**
     * Removes the podcast's episode notifications that are still showing.
     */
    public static void notifyUnsubscribed(Context context, Podcast podcast) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // getActiveNotifications lists the notifications of this app that are still showing. Those
        // without the extra yield a null key, never match, and are left alone.
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            if (podcast.getKey().equals(notification.extras.getString(EXTRA_PODCAST_ID))) {
                manager.cancel(shown.getId());
            }
        }
    }
}
