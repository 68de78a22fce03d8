/*
 * Tracks which chapter of the playing track is current and reports it to a ChaptersListener.
 * loadChapters fetches the chapter list on a single-thread executor and keeps the result only if
 * the same track is still playing and no list was set meanwhile. updateCurrentChapter then picks
 * the chapter at the player position and reposts itself on the main handler, timed for the next
 * chapter start. setCurrentChapter either notifies at once or loads the chapter image with Glide
 * into imageTarget, whose callbacks notify. reset clears the shared state and pending posts, and
 * release also shuts the executor, after which loadChapters only logs an error.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranerex.kitchensink.audio.Track;
import com.dranerex.kitchensink.audio.chapter.AudioTrackChapter;
import com.dranerex.kitchensink.audio.chapter.ChaptersRepository;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.bumptech.glide.request.transition.Transition;

public class ChapterTracker {

    public interface ChaptersListener {
        void onChaptersLoaded(List<AudioTrackChapter> chapters);
        void onChapterChanged(AudioTrackChapter chapter);
    }

    public interface PlaybackSource {
        long getPosition();
        Track getPlayingTrack();
        float getSpeed();
    }

    private static final String LOG_TAG = "ChapterLib";

    public Context context;

    /**
     * Set to null by release; loadChapters checks for null to refuse work after release.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final BitmapTarget imageTarget;
    public final ChaptersListener listener;

    public final PlaybackSource player;

    public List<AudioTrackChapter> chapters;
    public AudioTrackChapter currentChapter;
    /**
     * Guid of the track given to loadChapters; updateCurrentChapter does nothing unless it equals
     * the guid of the playing track.
     */
    public String trackId;

    public ChapterTracker(PlaybackSource player, int deviceSpecificImageDimension, ChaptersListener listener) {
        this.player = player;
        this.listener = listener;

        // Square target; success and failure both report currentChapter, so a chapter with an
        // image is announced only once its load settles.
        imageTarget = new BitmapTarget(deviceSpecificImageDimension, deviceSpecificImageDimension) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                setResource(resource, transition);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                DebugLogger.warn(LOG_TAG, "Failed to load chapter image: " +
                        (currentChapter != null ? currentChapter.getImg() : "-"));
                listener.onChapterChanged(currentChapter);
            }

            @Override
            public void setResource(Bitmap bitmap, Transition transition) {
                super.setResource(bitmap, transition);
                listener.onChapterChanged(currentChapter);
            }
        };
    }

    public void release() {
        reset();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public List<AudioTrackChapter> getChapters() {
        return chapters;
    }

    public AudioTrackChapter getCurrentChapter() {
        return currentChapter;
    }

    public Bitmap getImage() {
        return imageTarget.getBitmap();
    }

    public boolean hasNoChapters() {
        return chapters == null || chapters.isEmpty();
    }

    public void loadChapters(Context context, Track track) {
        if (executor == null) {
            DebugLogger.error(LOG_TAG, "loadChapters called after close");
            return;
        }
        // Reset comes first because it clears trackId, which is assigned just below.
        reset();
        // Keeps the application context, which outlives any activity context passed in, for later
        // Glide calls.
        this.context = context.getApplicationContext();
        trackId = track == null ? null : track.getGuid();
        // Without a chapters URL and type the method stops here, leaving chapters null but trackId
        // set.
        if (track == null
                || TextUtils.isEmpty(track.getChaptersUrl())
                || TextUtils.isEmpty(track.getChaptersType())) {
            return;
        }
        // The fetch runs on the executor; the Track objects are compared by identity, so a
        // different instance of the same track drops the result.
        AsyncLoader.execute("load_chapters", context, executor,
                () -> ChaptersRepository.fetchChapters(context, track))
                .then(result -> {
                    // Ignore results for a track that is no longer playing or when chapters are already set
                    if (player.getPlayingTrack() == track && hasNoChapters()) {
                        chapters = result;
                        listener.onChaptersLoaded(result);
                        updateCurrentChapter();
                    }
                }, e -> DebugLogger.error(LOG_TAG, "Can't load chapters", e));
    }

    public void reset() {
        chapters = null;
        currentChapter = null;
        trackId = null;
        clearImage();
        // Passing null removes every pending post, which stops the updateCurrentChapter reschedule
        // loop.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setChapters(Context context, List<AudioTrackChapter> chapters) {
        this.context = context.getApplicationContext();
        this.chapters = chapters;
        updateCurrentChapter();
    }

    // Picks the chapter at the current position and schedules the next check near the following chapter start.
    public void updateCurrentChapter() {
        mainHandler.removeCallbacksAndMessages(null);
        // Returning here schedules nothing, so the loop ends once chapters are gone or the track
        // has changed.
        if (chapters == null || chapters.isEmpty() || !Objects.equals(trackId, currentTrackId())) {
            return;
        }
        final long DEFAULT_DELAY_MS = 30000; // 30 seconds
        long position = player.getPosition();
        // A negative player position falls back to the position stored on the playing track.
        if (position < 0 && player.getPlayingTrack() != null) {
            position = player.getPlayingTrack().getPosition();
        }

        // Scanning from the end means the first match is the latest chapter starting at or before
        // the position; null entries are skipped.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            AudioTrackChapter chapter = chapters.get(i);
            if (chapter == null) {
                DebugLogger.error(LOG_TAG, "updateCurrentChapter encountered a null chapter");
                continue;
            }
            if (position >= chapter.getStartTimeMillis()) {
                setCurrentChapter(chapter);
                // At zero or negative speed the current chapter is set but no further check is
                // scheduled.
                if (player.getSpeed() <= 0) {
                    return;
                }
                long delay = DEFAULT_DELAY_MS;
                // On the last chapter there is no next start, so the 30 second poll is used.
                if (i < chapters.size() - 1) {
                    delay = computeDelay(position, chapters.get(i + 1));
                }
                mainHandler.postDelayed(this::updateCurrentChapter, delay);
                return;
            }
        }
        // Reached when the position lies before every non-null chapter start.
        setCurrentChapter(null);
        if (player.getSpeed() <= 0) {
            return;
        }
        long delay = DEFAULT_DELAY_MS;
        // The first entry is checked for null, since the scan above tolerates null entries.
        if (chapters.get(0) != null && position < chapters.get(0).getStartTimeMillis()) {
            delay = computeDelay(position, chapters.get(0));
        }
        mainHandler.postDelayed(this::updateCurrentChapter, delay);
    }

    public final String currentTrackId() {
        Track track = player.getPlayingTrack();
        return track != null ? track.getGuid() : null;
    }

    /**
     * Converts the remaining media time to wall time at the current speed, clamped to a 30 second
     * cap. Example: chapter start 90000, position 60000, speed 1.5 gives 30000 / 1.5 = 20000 ms;
     * at speed 0.5 it gives 60000, which becomes 30000. A start already passed gives zero or less,
     * which also becomes 30000.
     */
    public final long computeDelay(long trackPosition, AudioTrackChapter chapter) {
        float trackSpeed = player.getSpeed();
        if (trackSpeed <= 0) {
            return 30000L; // Fallback value
        }

        long delay = Math.round((chapter.getStartTimeMillis() - trackPosition)
                / trackSpeed);
        if (delay <= 0 || delay >= 30000) {
            delay = 30000;
        }
        return delay;
    }

    public final void setCurrentChapter(AudioTrackChapter chapter) {
        // Identity check, so re-picking the same chapter neither reloads its image nor notifies
        // again.
        if (currentChapter == chapter) {
            return;
        }
        currentChapter = chapter;
        // The previous chapter image is cleared before anything new is loaded or reported.
        clearImage();
        if (chapter == null || TextUtils.isEmpty(chapter.getImg())) {
            listener.onChapterChanged(chapter);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(chapter.getImg())
                    .into(imageTarget);
        }
    }

    public final void clearImage() {
        // Before loadChapters or setChapters has stored a context there is nothing to clear.
        if (context == null) {
            return;
        }
        com.bumptech.glide.Glide.with(context)
                .clear(imageTarget);
    }
}
