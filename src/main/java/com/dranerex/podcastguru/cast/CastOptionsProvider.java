/*
 * Builds the Cast framework's options: the receiver application id comes from the
 * config_cast_app_id string resource, and both the media notification and the expanded controller
 * open NowPlayingActivity.
 */
package com.dranerex.podcastguru.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.NowPlayingActivity;

import java.util.List;

import unnamed.DebugLogger;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the default Cast one.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        DebugLogger.debug("PodcastGuru", "Creating CastOptionsProvider for: " + context.getString(R.string.config_cast_app_id));
        // Tapping the Cast media notification opens NowPlayingActivity, which is also used as the
        // expanded controller below.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(NowPlayingActivity.class.getName())
                .build();

        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(NowPlayingActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setCastMediaOptions(castMediaOptions)
                .setReceiverApplicationId(context.getString(R.string.config_cast_app_id))
                .build();
    }
}
