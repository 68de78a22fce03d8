/*
 * Base class for fragments that show the current audio item. It ties a playback listener to the
 * view's lifetime and runs a self-rescheduling progress updater between onResume and onPause.
 * Subclasses supply the artwork view and size and implement updateUi and onPaletteGenerated. Every
 * UI refresh passes through updateUiIfNotSkipped, so skipNextUpdate drops exactly one. Artwork is
 * loaded through Glide into up to two ArtworkTarget objects, a current one whose image is shown
 * and a pending one in flight; failed loads are retried 30 seconds later, up to three times, and a
 * Palette is generated on a single background thread and delivered on the main thread.
 */
package com.dranerex.podcastguru.fragment.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;

import com.dranerex.podcastguru.R;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AndroidUtils;
import unnamed.AudioRepository;
import unnamed.DebugLogger;
import unnamed.DrawableBitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import androidx.palette.graphics.Palette;
import com.bumptech.glide.request.transition.Transition;

public abstract class BaseAudioFragment extends BaseFragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so palette tasks and postIfAdded hops run one at a time in submission order;
     * shut down in onDestroy.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * URI of the latest started load; target callbacks compare against it to drop stale results,
     * and onDestroyView clears it.
     */
    private Uri currentUri;
    /**
     * Set when a load of currentUri fails, cleared when a load starts or succeeds; both the
     * delayed retry and shouldReloadArtwork require it.
     */
    private boolean artworkRetryPending;
    /**
     * SystemClock.uptimeMillis at the last load start, used to space out retries.
     */
    private long loadStartTime;
    /**
     * Target whose result is shown; only it may reset the view to the placeholder when cleared.
     */
    private ArtworkTarget currentTarget;
    /**
     * Target most recently handed to Glide; reused while it has not yet become currentTarget.
     */
    private ArtworkTarget pendingTarget;
    /**
     * Retries remaining for currentUri, reset to 3 whenever a different URI is requested.
     */
    private int retriesLeft;

    /**
     * One-shot flag consumed by the next updateUiIfNotSkipped call, whatever triggered it.
     */
    private boolean skipNextUpdate;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The rate stays 0 while paused, which gives the default one-second delay.
            double rate = 0.0;
            if (getPlaybackController().isPlaying()) {
                rate = getPlaybackController().getPlaybackSpeed();
            }

            // If playback is paused, or one of the slower playback speeds is engaged, we want to
            // update the UI on the default schedule of once per second. But, for speeds over 1
            // we want to update faster, so that the UI looks natural.
            long delayMillis = rate > 1 ? (long) (1000 / rate) : 1000;
            // E.g. at speed 2.0 the delay is 500 ms, and at 1.5 it is 666 ms; the runnable reposts
            // itself, so it keeps running until stopProgressUpdates removes it.
            mainHandler.postDelayed(progressUpdater, delayMillis);

            updateUiIfNotSkipped();
        }
    };

    private final AudioRepository.PlaybackListener playbackListener =
            new AudioRepository.PlaybackListener() {
        @Override
        public void onEpisodeChanged(String episodeUri) {
        }

        @Override
        public void onPlaybackUpdated() {
            updateUiIfNotSkipped();
            // The onPlaybackStopped hook is invoked on every playback update, after the UI
            // refresh.
            onPlaybackStopped();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // The metadata hook runs before the UI refresh.
            onMetadataUpdated(metadata);
            updateUiIfNotSkipped();
        }

        @Override
        public void onCastStateChanged(boolean isChromecast) {
            updateUiIfNotSkipped();
        }
    };

    private void updateUiIfNotSkipped() {
        if (!skipNextUpdate) {
            updateUi();
        } else {
            DebugLogger.debug("PodcastGuru", "Skipping next UI update");
            skipNextUpdate = false;
        }
    }

    protected abstract ImageView getArtworkView();
    protected abstract int getArtworkSize();
    protected abstract void updateUi();
    protected void onMetadataUpdated(MediaMetadataCompat metadata) {
    }

    protected void onPlaybackStopped() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts palette work and drops queued tasks; removing all main-thread
        // callbacks also cancels pending artwork retries, palette deliveries and the progress
        // loop.
        mExecutor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startProgressUpdates in onResume, so the progress loop runs only while the
        // fragment is resumed.
        stopProgressUpdates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getPlaybackController().removeListener(playbackListener);
        // Clearing currentUri makes the next loadArtwork reload even the same URI for a new view,
        // and makes any pending retry do nothing.
        this.currentUri = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPlaybackController().addListener(playbackListener);
        // The listener fires only on changes, so metadata already present is passed to the hook
        // right away.
        if (getPlaybackController().getMetadata() != null) {
            onMetadataUpdated(getPlaybackController().getMetadata());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startProgressUpdates();
    }

    protected long getCurrentPosition() {
        return getPlaybackController().getPosition();
    }

    protected PlaybackStateCompat getPlaybackState() {
        return getPlaybackController().getPlaybackState();
    }

    protected long getMediaDuration() {
        return getPlaybackController().getDuration();
    }

    protected String getMediaTitle() {
        return getPlaybackController().getMediaId();
    }

    protected abstract void onPaletteGenerated(Palette palette);

    protected void skipNextUpdate() {
        this.skipNextUpdate = true;
    }

    private void startProgressUpdates() {
        // Posts immediately; the runnable then reschedules itself.
        mainHandler.post(progressUpdater);
    }

    private void stopProgressUpdates() {
        mainHandler.removeCallbacks(progressUpdater);
    }

    public void togglePlayback() {
        if (getPlaybackState() == null) {
            return;
        }
        int playbackState = getPlaybackState().getState();
        // Checked in order: idle states play, playing pauses, transition states stop, and any
        // other state pauses.
        if (AudioRepository.idleStates.contains(playbackState)) {
            getPlaybackController().play();
        } else if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            getPlaybackController().pause();
        } else if (AudioRepository.transitionStates.contains(playbackState)) {
            getPlaybackController().stop();
        } else {
            getPlaybackController().pause();
        }
    }

    public void loadArtwork(Uri artworkUri) {
        Context context = getContext();
        // Does nothing without a context and artwork view, or when shouldReloadArtwork declines.
        if (context != null && getArtworkView() != null) {
            if (shouldReloadArtwork(artworkUri)) {
                // currentUri is set before the request so the target's callbacks can tell this
                // load from older ones.
                currentUri = artworkUri;
                artworkRetryPending = false;
                loadStartTime = SystemClock.uptimeMillis();

                Glide.with(context).load(artworkUri).placeholder(R.drawable.no_album_art)
                        .dontAnimate().into(obtainArtworkTarget(context, artworkUri));
            }
        }
    }

    private ArtworkTarget obtainArtworkTarget(Context context, Uri artworkUri) {
        // A pending target that already became current is showing an image, so a fresh one is
        // created; otherwise the pending one has not delivered yet, so its request is cleared and
        // it is reused for the new URI.
        if (pendingTarget == null || currentTarget == pendingTarget) {
            // Create a new pending target sized from getArtworkSize()
            int size = AndroidUtils.dpToPx(context, getArtworkSize());
            pendingTarget = new ArtworkTarget(artworkUri, size);
        } else {
            Glide.with(context).clear(pendingTarget);
            pendingTarget.artworkUri = artworkUri;
        }

        return pendingTarget;
    }

    private boolean shouldReloadArtwork(Uri artworkUri) {
        // A null or different URI always reloads and resets the budget to 3 retries; the same URI
        // reloads only as a retry.
        if (artworkUri != null && Objects.equals(currentUri, artworkUri)) {
            if (!artworkRetryPending) {
                return false;
            }

            // The delayed retry runs 30000 ms after a failure that came after loadStartTime, so it
            // passes this 29500 ms check while earlier calls are refused; with the initial load,
            // that allows at most four attempts per URI.
            if (SystemClock.uptimeMillis() - loadStartTime < 29500) {
                return false;
            }

            if (retriesLeft > 0) {
                retriesLeft--;
                return true;
            } else {
                return false;
            }
        } else {
            retriesLeft = 3;
            return true;
        }
    }

    protected void onArtworkLoaded() {
    }

    /**
     * Fixed-size Glide target that remembers which URI it was loading, so late results for an
     * older URI can be dropped.
     */
    private class ArtworkTarget extends CustomTarget {

        private Uri artworkUri;

        public ArtworkTarget(Uri artworkUri, int size) {
            super(size, size);
            this.artworkUri = artworkUri;
        }

        @Override
        public void onResourceReady(Object resource, Transition transition) {
            applyArtwork((Drawable) resource, transition);
        }

        private void applyArtwork(Drawable drawable, Transition transition) {
            // Results arriving after the fragment is detached are discarded.
            if (!isAdded() || getContext() == null) {
                return;
            }

            if (!Objects.equals(artworkUri, currentUri)) {
                // Ignore old loads coming in after a newer load was initiated
                return;
            }
            artworkRetryPending = false;
            ImageView artworkView = getArtworkView();
            if (artworkView != null) {
                artworkView.setImageDrawable(drawable);
            }

            // Becoming currentTarget clears the previous target; that target's onLoadCleared then
            // finds it is no longer current and leaves the new artwork in place.
            replaceTarget(getContext());

            // Convert the drawable to a bitmap copy and generate the palette on the background executor
            Bitmap src = DrawableBitmapUtils.toBitmap(drawable);
            Bitmap.Config config = src.getConfig();
            // Copying needs a config, so a bitmap whose getConfig returns null is copied as
            // ARGB_8888.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap bitmap = src.copy(config, false);
            // The palette is built on the executor, posted back, and delivered only if the
            // fragment is still attached.
            mExecutor.submit(() -> {
                Palette palette = Palette.from(bitmap).generate();
                mainHandler.post(() -> {
                    if (isAdded() && getContext() != null) {
                        onPaletteGenerated(palette);
                    }
                });
            });
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            if (!isAdded() || getContext() == null) {
                return;
            }
            // Only the current target may reset the view, so clearing a replaced target does not
            // erase the artwork now shown.
            if (currentTarget != this) {
                return;
            }

            showPlaceholderArtwork();
        }

        private void showPlaceholderArtwork() {
            ImageView artworkView = getArtworkView();
            if (artworkView != null) {
                artworkView.setImageResource(R.drawable.no_album_art);
            }
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (!isAdded() || getContext() == null) {
                return;
            }
            if (!Objects.equals(artworkUri, currentUri)) {
                // Ignore old loads coming in after a newer load was initiated
                return;
            }

            // Marks the failed URI for retry; the delayed reload below and shouldReloadArtwork
            // both require this flag.
            artworkRetryPending = true;
            showPlaceholderArtwork();

            replaceTarget(getContext());

            // onArtworkLoaded is reached here after a failure, through postIfAdded's
            // executor-then-main-thread hop.
            postIfAdded(() -> onArtworkLoaded());

            // Try the load again after 30 seconds if it is still marked for retry
            mainHandler.postDelayed(() -> {
                // The retry does nothing if a later load succeeded, another URI was requested, or
                // the view was destroyed; otherwise loadArtwork goes through shouldReloadArtwork,
                // which spends one retry.
                if (currentUri != null && artworkRetryPending) {
                    loadArtwork(currentUri);
                }
            }, 30_000);
        }

        private void replaceTarget(Context context) {
            // Makes this target current and clears the previous one when it is a different object.
            ArtworkTarget oldTarget = currentTarget;
            currentTarget = this;
            if (oldTarget != null && oldTarget != currentTarget) {
                Glide.with(context).clear(oldTarget);
            }
        }
    }

    private void postIfAdded(Runnable runnable) {
        // Because the executor is single-threaded, the runnable reaches the main thread only after
        // earlier-submitted tasks, such as palette generation, have finished and posted their
        // results.
        mExecutor.submit(() -> {
            mainHandler.post(() -> {
                if (isAdded() && getContext() != null) {
                    runnable.run();
                }
            });
        });
    }
}
