/*
 * Builds the now-playing notification from a media session's current metadata, and creates
 * broadcast PendingIntents that carry a media-button key event plus playback settings back to this
 * app. Both methods report a problem and return null instead of throwing when their input is
 * incomplete.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.dranerex.kitchensink.audio.Track;

public abstract class MediaNotificationHelper {
    /**
     * Needs both metadata and a session activity on the controller. The returned builder has only
     * text, large icon, tap intent and public visibility set; it has no small icon or actions.
     */
    public static NotificationCompat.Builder buildNotification(Context context, MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat metaData = controller.getMetadata();
        if (metaData == null) {
            ErrorReporter.report("Media Meta data has not been set!");
            return null;
        }
        PendingIntent pendingIntent = controller.getSessionActivity();
        if (pendingIntent == null) {
            ErrorReporter.report("SessionActivity has not been set");
            return null;
        }
        MediaDescriptionCompat mediaDescription = metaData.getDescription();
        // On Android 8 and later, a notification posted to a channel id that was never created is
        // not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_now_playing_v2");
        builder.setContentTitle(mediaDescription.getTitle()).setContentText(mediaDescription.getSubtitle()).setSubText(mediaDescription.getDescription()).setLargeIcon(mediaDescription.getIconBitmap()).setContentIntent(controller.getSessionActivity()).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder;
    }

    public static PendingIntent createMediaButtonIntent(Context context, Track audioTrack, float speed, boolean volumeBoost, boolean trimSilence, int skipBackStepSeconds, int skipForwardStepSeconds, int keyCode) {
        if (audioTrack == null) {
            SoftAssertions.fail("Can't generate action without a valid audioTrack");
            return null;
        }

        // setPackage limits delivery of the broadcast to receivers in this app.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putParcelable(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The cast requires the Track instance to implement Parcelable; otherwise it throws
        // ClassCastException.
        bundle.putParcelable("extra_audio_track", (Parcelable) audioTrack);
        intent.putExtra("extra_speed", speed);
        intent.putExtra("extra_volume_boost", volumeBoost);
        intent.putExtra("extra_trim_silence", trimSilence);
        intent.putExtra("extra_skip_back_step", skipBackStepSeconds);
        intent.putExtra("extra_skip_forward_step", skipForwardStepSeconds);
        // Extras do not count in Intent equality, so calls with the same keyCode match one
        // PendingIntent, and the flags decide whether the new extras replace the old ones.
        intent.putExtras(bundle);

        // The key code is used as request code, giving each action its own PendingIntent
        return PendingIntent.getBroadcast(context, keyCode, intent, AndroidUtils.getPendingIntentFlagsImmutable());
    }
}
