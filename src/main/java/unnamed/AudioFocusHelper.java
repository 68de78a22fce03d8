/*
 * Wraps AudioManager calls in static helpers and caches one AudioManager taken from the
 * application context. getAudioManager returns the cached manager when one is present. On a looper
 * thread other than the main one, it fetches the service on a background executor and blocks on a
 * latch until the manager is stored. The other methods pass straight through to AudioManager,
 * except that a stream volume read that throws falls back to the maximum volume.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.google.common.base.Preconditions;

public abstract class AudioFocusHelper {

    public static Context cachedContext;
    public static AudioManager cachedAudioManager;

    /**
     * Both focus methods unwrap the AudioFocusRequest from the compat object and return
     * AudioManager's result code unchanged.
     */
    public static int abandonAudioFocus(
            AudioManager manager, AudioFocusRequestCompat audioFocusRequestCompat) {
        return manager.abandonAudioFocusRequest(audioFocusRequestCompat.getAudioFocusRequest());
    }

    public static synchronized AudioManager getAudioManager(Context context) {
        Context appContext = context.getApplicationContext();
        if (cachedContext != appContext) {
            cachedAudioManager = null;
        }
        if (cachedAudioManager != null) {
            return cachedAudioManager;
        }
        // Off the main thread, fetch the service on the background executor and wait for it.
        Looper currentLooper = Looper.myLooper();
        // Threads with no Looper and the main thread skip the executor and call getSystemService
        // directly.
        if (currentLooper != null && currentLooper != Looper.getMainLooper()) {
            BlockingLatch blockingLatch = new BlockingLatch();
            BackgroundExecutors.getExecutor().execute(() -> {
                cachedAudioManager =
                        (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                blockingLatch.open();
            });
            // Blocks the calling thread until the executor task has stored the manager; the latch
            // opens only after the assignment.
            blockingLatch.block();
            // checkNotNull throws NullPointerException if the service came back null.
            return Preconditions.checkNotNull(cachedAudioManager);
        }
        cachedAudioManager =
                (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        return Preconditions.checkNotNull(cachedAudioManager);
    }

    public static int getMaxStreamVolume(AudioManager manager, int streamType) {
        return manager.getStreamMaxVolume(streamType);
    }

    public static int getMinStreamVolume(AudioManager manager, int streamType) {
        return manager.getStreamMinVolume(streamType);
    }

    /**
     * Helper method to get stream volume in an error safe manner without throwing Exceptions.
     * Falls back to the maximum stream volume on failure.
     */
    public static int getStreamVolumeSafe(AudioManager manager, int streamType) {
        try {
            return manager.getStreamVolume(streamType);
        } catch (RuntimeException e) {
            AppLog.warnWithThrowable(
                    "AudioManagerCompat",
                    "Could not retrieve stream volume for stream type " + streamType,
                    e);
            // This fallback call sits outside the try, so an exception thrown here propagates to
            // the caller.
            return manager.getStreamMaxVolume(streamType);
        }
    }

    public static boolean isStreamMuted(AudioManager manager, int streamType) {
        return manager.isStreamMute(streamType);
    }

    public static int requestAudioFocus(
            AudioManager manager, AudioFocusRequestCompat audioFocusRequestCompat) {
        return manager.requestAudioFocus(audioFocusRequestCompat.getAudioFocusRequest());
    }

}
