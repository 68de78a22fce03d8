/*
 * Shares media-session plumbing among audio screens. It connects a MediaBrowserCompat to
 * PodcastAudioService, builds a controller from the session token, and mirrors playback state,
 * duration and title into fields that subclasses read through getters. Every change to that state
 * ends in the subclass's updatePlaybackUi, whether it comes from a controller callback, a
 * once-a-second poll or a Cast session event. The lifecycle orders the work: onCreate builds the
 * browser and tries to get the CastContext, onStart connects, onResume starts polling and listens
 * for Cast sessions, onPause undoes that, and onStop unregisters the controller callback and
 * disconnects. loadArtwork fetches cover art with Glide and reports back through
 * ArtworkLoadListener.
 */
package com.dranerex.podcastguru.fragment;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.podcastguru.R;

import java.util.Objects;

import util.Logger;

import com.bumptech.glide.Glide;

public abstract class BaseAudioFragment extends BaseFragment {
    /**
     * Created in onCreate; stays null if the fragment had no context then.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Rebuilt on every successful connection and kept after onStop, so it can belong to an earlier
     * connection until the next connect replaces it.
     */
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;

    private PlaybackStateCompat playbackState;
    /**
     * Read from METADATA_KEY_DURATION; zero until the first metadata is seen.
     */
    private long durationMs;

    /**
     * Cleared on pause and when the tracked session ends, suspends or fails to resume. On resume
     * it is true only for a current session that reports isConnected.
     */
    private boolean castConnected;
    /**
     * Null when CastContext.getSharedInstance threw in onCreate; every use checks for that.
     */
    private CastContext castContext;
    private Session castSession;

    private String mediaTitle;

    // Periodically refreshes the duration and media info from the controller
    private Handler progressHandler = new Handler();
    /**
     * Registered with the controller on connect and removed in onStop.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onAudioInfoChanged(MediaControllerCompat.PlaybackInfo info) {
                    super.onAudioInfoChanged(info);
                }

                @Override
                public void binderDied() {
                    super.binderDied();
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    super.onMetadataChanged(metadata);

                    // Null metadata keeps the previous duration and title but still reaches
                    // onMetadataUpdated, so overrides must accept null.
                    if (metadata != null) {
                        durationMs = metadata.i(MediaMetadataCompat.METADATA_KEY_DURATION);
                        mediaTitle = metadata.d().j();
                    }

                    // Later metadata changes reach subclasses through the overridable
                    // onMetadataUpdated. The abstract onMetadataChanged is called only from the
                    // connection callback.
                    onMetadataUpdated(metadata);
                    updatePlaybackUi();
                }

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    // The state is stored as given, null included, before the UI refresh.
                    playbackState = state;
                    updatePlaybackUi();
                }

                @Override
                public void i() {
                    super.i();
                }
            };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the one-second loop alive even on ticks that return early for
            // lack of a controller or metadata. Only stopProgressUpdates ends it.
            progressHandler.postDelayed(progressRunnable, 1000);

            if (mediaController == null) return;

            if (mediaController.getMetadata() == null) {
                return;
            }

            // Duration and title are reread on each tick, so they stay current even without a
            // metadata callback.
            durationMs = mediaController.getMetadata().i(MediaMetadataCompat.METADATA_KEY_DURATION);
            mediaTitle = mediaController.getMetadata().d().j();

            updatePlaybackUi();
        }
    };

    /**
     * Adopts a session when one starts or resumes. On end, suspension or a failed resume it clears
     * state only for the tracked session, so an event for another session leaves the current one
     * alone. Every event refreshes the UI.
     */
    private SessionManagerListener sessionListener = new SessionManagerListener() {
        @Override
        public void onSessionEnded(Session session, int i) {
            if (Objects.equals(session, castSession)) {
                castSession = null;
                castConnected = false;
            }

            updatePlaybackUi();
        }

        @Override
        public void onSessionEnding(Session session) {
            updatePlaybackUi();
        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {
            if (Objects.equals(session, castSession)) {
                castSession = null;
                castConnected = false;
            }

            updatePlaybackUi();
        }

        @Override
        public void onSessionResumed(Session session, boolean b) {
            castSession = session;
            castConnected = true;

            updatePlaybackUi();
        }

        @Override
        public void onSessionResuming(Session session, String s) {
            updatePlaybackUi();
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {
            updatePlaybackUi();
        }

        @Override
        public void onSessionStarted(Session session, String s) {
            castSession = session;
            castConnected = true;

            updatePlaybackUi();
        }

        @Override
        public void onSessionStarting(Session session) {
            updatePlaybackUi();
        }

        @Override
        public void onSessionSuspended(Session session, int i) {
            if (Objects.equals(session, castSession)) {
                castSession = null;
                castConnected = false;
            }

            updatePlaybackUi();
        }
    };

    private void startProgressUpdates() {
        // The first tick runs on the handler's next loop rather than a second later.
        progressHandler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        progressHandler.removeCallbacks(progressRunnable);
    }

    protected abstract void updatePlaybackUi();

    protected abstract void onMetadataChanged(MediaMetadataCompat metadata);

    protected void onMetadataUpdated(MediaMetadataCompat metadata) {
    }

    /**
     * May return null; loadArtwork then does nothing.
     */
    protected abstract ImageView getArtworkView();

    protected abstract void onPaletteReady(l0.b_2 palette);

    protected abstract void onBrowserConnectionFailed();

    public PlaybackStateCompat getPlaybackState() {
        return playbackState;
    }

    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    public long getDuration() {
        return durationMs;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        return transportControls;
    }

    protected boolean isCastConnected() {
        return castConnected;
    }

    protected void loadArtwork(Uri artworkUri) {
        // Skips loading when the fragment has no context.
        if (null == getContext()) {
            return;
        }

        ImageView artwork = getArtworkView();
        if (artwork == null) return;

        // Use a copy of the current bitmap as the placeholder, or the default art otherwise
        Drawable startDrawable = artwork.getDrawable();
        // The previous artwork becomes the placeholder, so the old cover stays visible while the
        // new one loads, and a copy is used rather than the displayed bitmap. When there is no
        // bitmap, or Bitmap.copy returns null, no_album_art is used instead.
        if (startDrawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable)startDrawable).getBitmap();
            Bitmap clone = bm.copy(bm.getConfig(),true);
            startDrawable = null != clone ? new BitmapDrawable(getResources(), clone) : null;
        } else {
            startDrawable = null;
        }

        // Errors also fall back to no_album_art. The listener wraps this fragment so it can pass
        // results back on the UI thread.
        Glide.with(getContext()).e()
                .W(null != startDrawable ? startDrawable : AppCompatResources.getDrawable(getContext(),R.drawable.no_album_art))
                .z0(artworkUri)
                .error(R.drawable.no_album_art)
                .J0()
                .y0(new ArtworkLoadListener(BaseAudioFragment.this))
                .w0(artwork);
    }

    protected void onArtworkLoaded() {
        // By default, do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a context no browser is built, and mediaBrowser stays null.
        if (null == getContext()) return;

        mediaBrowser = new MediaBrowserCompat(getContext().getApplicationContext(),
                new ComponentName(getContext(), PodcastAudioService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void a() {
                        // A connection result that arrives after detach is ignored.
                        if (null == getContext()) return;

                        try {
                            // Get the token for the MediaSession
                            MediaSessionCompat.Token token = mediaBrowser.c();
                            mediaController = new MediaControllerCompat(getContext().getApplicationContext(), token);

                            mediaController.getTransportControls();

                            // The callback is registered before state is read, so changes from
                            // this point arrive through controllerCallback.
                            mediaController.h(controllerCallback);

                            transportControls = mediaController.getTransportControls();
                            playbackState = mediaController.getPlaybackState();

                            // When the service already has metadata, title and duration are
                            // seeded, and the subclass gets onMetadataChanged before the first
                            // updatePlaybackUi.
                            if (mediaController.getMetadata() != null) {
                                // Make sure we load the right set of info to start with
                                MediaDescriptionCompat md = mediaController.getMetadata().d();

                                mediaTitle = md.j();

                                if (getMediaController() != null) {
                                    durationMs = getMediaController().getMetadata().i(MediaMetadataCompat.METADATA_KEY_DURATION);
                                }
                                onMetadataChanged(mediaController.getMetadata());
                            }

                            updatePlaybackUi();
                        } catch (Exception e) {
                            // Any exception is logged, and fields assigned before it keep their
                            // values.
                            Logger.logError("PodcastGuru", "Error initializing the MediaController", e);
                        }
                    }

                    @Override
                    public void b() {
                        // b logs a failed connection and c a suspended one. Both go to
                        // onBrowserConnectionFailed, so subclasses handle the two alike.
                        Logger.logInfo("PodcastGuru", BaseAudioFragment.class.getSimpleName() + ": MediaBrowser connection failed");
                        onBrowserConnectionFailed();
                    }

                    @Override
                    public void c() {
                        Logger.logInfo("PodcastGuru", BaseAudioFragment.class.getSimpleName() + ": MediaBrowser connection suspended");
                        onBrowserConnectionFailed();
                    }
                },
                null);

        try {
            // getSharedInstance can throw, e.g. when Google services are missing or outdated
            castContext = CastContext.getSharedInstance(getContext().getApplicationContext());
        } catch (Exception ex) {
            // castContext stays null, and all Cast handling is skipped.
            Logger.logWarning("PodcastGuru", "Can't get cast context - missing or outdated Google services?");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Polling and the Cast listener stop while paused. Cast state is cleared because no
        // session events arrive until onResume reads the current session again.
        stopProgressUpdates();

        if (null != castContext) {
            castContext.getSessionManager().removeSessionManagerListener(sessionListener);
        }

        castSession = null;
        castConnected = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        startProgressUpdates();

        // Refreshes the state cached before the pause. Before the first connection the controller
        // is null and this is skipped.
        if (null != mediaController) {
            playbackState = mediaController.getPlaybackState();
        }

        if (null != castContext) {
            castContext.getSessionManager().addSessionManagerListener(sessionListener);

            castSession = castContext.getSessionManager().getCurrentCastSession();
            // A session that exists but does not report isConnected is kept with castConnected
            // false.
            castConnected = castSession != null && castSession.isConnected();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Connects only when not already connected. An IllegalStateException is logged and
            // ignored.
            if (!mediaBrowser.isConnected())
                mediaBrowser.a();
        } catch (IllegalStateException ise) {
            Logger.logError("PodcastGuru", "ISE caught, already connecting perhaps?", ise);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The callback is removed before disconnecting. The next onStart reconnects, and the
        // connection callback builds a fresh controller.
        if (mediaController != null) {
            mediaController.l(controllerCallback);
        }

        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
    }
}
