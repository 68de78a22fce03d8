/*
 * Shadows that link a MediaSession to the MediaControllers built on its token through static
 * stores keyed by that token. The Session shadow records metadata, callback and session activity,
 * and pushes new metadata to each registered controller on the same token. The Controller shadow
 * registers itself when constructed and falls back to the stored metadata and activity when its
 * own is unset. Commands from a controller or its transport controls are posted to the main looper
 * and run against the callback stored for the token, so they take effect only after setCallback
 * and once the looper runs. Player keeps the playback params a player is given.
 */
package com.dranerex.podcastguru.listen;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.List;
import java.util.function.Consumer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

/**
 * Carries a MediaSession's metadata and session activity to the MediaControllers of its token, as the system's
 * session service does on a device (Robolectric's session talks to no service).
 */
public final class SessionBridge {
    /**
     * Static stores shared by all shadows and emptied by Session.reset.
     */
    static final Map<MediaSession.Token, MediaMetadata> METADATA = new ConcurrentHashMap<>();
    static final Map<MediaSession.Token, PendingIntent> ACTIVITIES = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list lets setMetadata iterate while new controllers register.
     */
    static final List<MediaController> CONTROLLERS = new CopyOnWriteArrayList<>();
    static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new ConcurrentHashMap<>();

    /** Delivers a controller's command to the session's callback on the main thread, as the system does. */
    static void dispatch(MediaSession.Token token, Consumer<MediaSession.Callback> command) {
        // Posting keeps the callback on the main thread and after the caller returns; the callback
        // is looked up when the post runs, so a command arriving after the session cleared its
        // callback is dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            MediaSession.Callback callback = CALLBACKS.get(token);
            if (callback != null) {
                command.accept(callback);
            }
        });
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession session;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            METADATA.put(session.getSessionToken(), metadata);
            for (MediaController controller : CONTROLLERS) {
                // Only controllers on this session's token are told, with tokens compared by
                // equals.
                if (controller.getSessionToken().equals(session.getSessionToken())) {
                    shadowOf(controller).executeOnMetadataChanged(metadata);
                }
            }
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // A null callback removes the entry, so later commands for this token do nothing.
            if (callback == null) {
                CALLBACKS.remove(session.getSessionToken());
            } else {
                CALLBACKS.put(session.getSessionToken(), callback);
            }
        }

        @Implementation
        protected void setSessionActivity(PendingIntent activity) {
            ACTIVITIES.put(session.getSessionToken(), activity);
        }

        @Resetter
        public static void reset() {
            METADATA.clear();
            ACTIVITIES.clear();
            CONTROLLERS.clear();
            CALLBACKS.clear();
            ShadowMediaSession.reset();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            // Registration lets setMetadata notify this controller; it lasts until reset.
            CONTROLLERS.add(controller);
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            // Metadata set on this controller's own shadow wins; otherwise the last metadata the
            // session set is returned.
            MediaMetadata own = super.getMetadata();
            return own != null ? own : METADATA.get(controller.getSessionToken());
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver receiver) {
            // Custom commands reach the session callback's onCommand through the same posted
            // dispatch.
            dispatch(controller.getSessionToken(), callback -> callback.onCommand(command, args, receiver));
        }

        @Override
        @Implementation
        protected PendingIntent getSessionActivity() {
            PendingIntent own = super.getSessionActivity();
            return own != null ? own : ACTIVITIES.get(controller.getSessionToken());
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject MediaController.TransportControls controls;

        private void send(Consumer<MediaSession.Callback> command) {
            // TransportControls is an inner class of MediaController, so its outer instance is
            // read from the synthetic this$0 field to get the token.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            dispatch(controller.getSessionToken(), command);
        }

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            send(callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void playFromSearch(String query, Bundle extras) {
            send(callback -> callback.onPlayFromSearch(query, extras));
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send(callback -> callback.onPlayFromMediaId(mediaId, extras));
        }
    }

    /** Keeps the playback params a MediaPlayer is given, as the platform player does. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * Starts at normal speed, so a player never given params reports 1.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }
}
