/*
 * Holds media notification settings made through chained setters, and in b applies a media style
 * to the holder's builder with the compact action indices and session token. On SDK 34 and above,
 * the style first gets the title, number, content intent and cancel flag through
 * Api34MediaStyleHelper; below that, only the actions and session are set. d and e return null.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

/**
 * Builder that provides media-related functionality for notifications.
 */
public class MediaNotificationBuilder extends i85.g {
    public boolean showCancelButton = false;
    public CharSequence title = null;
    public int number = 0;
    public PendingIntent contentIntent = null;
    public PendingIntent deleteIntent = null;
    public int[] actionIndices = null;
    public MediaSessionCompat.Token mediaSessionToken = null;

    @Override
    public void b(NotificationBuilderHolder notificationBuilder) {
        // Only this branch reads title, number, contentIntent and showCancelButton.
        if (Build.VERSION.SDK_INT >= 34) {
            MediaStyleHelper.setStyle(notificationBuilder.getBuilder(), MediaStyleHelper.setActionsAndSession(
                    Api34MediaStyleHelper.apply(MediaStyleHelper.createStyle(), title, number, contentIntent, showCancelButton),
                    actionIndices, mediaSessionToken));
        }
        else {
            // Older versions get only the action indices and session token on the style.
            MediaStyleHelper.setStyle(notificationBuilder.getBuilder(),
                    MediaStyleHelper.setActionsAndSession(MediaStyleHelper.createStyle(), actionIndices, mediaSessionToken));
        }
    }

    /**
     * Returns null in every case.
     */
    @Override
    public RemoteViews d(NotificationBuilderHolder notificationBuilder) {
        return null;
    }

    /**
     * Returns null in every case.
     */
    @Override
    public RemoteViews e(NotificationBuilderHolder notificationBuilder) {
        return null;
    }

    public MediaNotificationBuilder setShowCancelButton(boolean showCancelButton) {
        // the value is ignored
        return this;
    }

    /**
     * Stored as given; b does not read it.
     */
    public MediaNotificationBuilder setDeleteIntent(PendingIntent intent) {
        this.deleteIntent = intent;
        return this;
    }

    public MediaNotificationBuilder setMediaSession(MediaSessionCompat.Token token) {
        this.mediaSessionToken = token;
        return this;
    }

    /**
     * Stored as passed, including null, and handed to setActionsAndSession in b.
     */
    public MediaNotificationBuilder setCompactActionIndices(int... actionIndices) {
        this.actionIndices = actionIndices;
        return this;
    }
}
