/*
 * Reacts to audio focus changes on behalf of a Player and requests or abandons focus for it.
 * requestAudioFocus registers focusChangeListener through an AudioFocusRequest; on transient
 * losses the listener pauses or signals focus loss and sets the shared ducked flag, and a later
 * gain calls forceResume() only while that flag is set. A can-duck loss also schedules
 * forceResumeTask on the handler, and the other named focus events and releaseAudioFocus cancel
 * it. The listener and the task share ducked and the handler.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.util.SparseArray;

import com.dranerex.kitchensink.audio.Player;

/**
 * Simple helper class that keeps track of audio focus.
 */
public class AudioFocusManager {
    public final AudioManager audioManager;
    /**
     * The no-argument constructor binds this handler to the Looper of the thread that creates the
     * manager, so forceResumeTask runs on that thread.
     */
    public final Handler handler = new Handler();
    public final Player audioService;
    /**
     * Set by transient losses while playing; gain events and forceResumeTask resume only when it
     * is set and clear it first, so each loss leads to at most one resume.
     */
    public boolean ducked = false;
    public static SparseArray<String> focusNames = new SparseArray<>();

    static {
        // names of the focus change values, for logging purposes
        focusNames.put(AudioManager.AUDIOFOCUS_NONE, "AUDIOFOCUS_NONE");
        focusNames.put(AudioManager.AUDIOFOCUS_GAIN, "AUDIOFOCUS_GAIN");
        focusNames.put(AudioManager.AUDIOFOCUS_LOSS, "AUDIOFOCUS_LOSS");
        focusNames.put(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, "AUDIOFOCUS_GAIN_TRANSIENT");
        focusNames.put(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, "AUDIOFOCUS_LOSS_TRANSIENT");
        focusNames.put(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
        focusNames.put(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
        focusNames.put(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
    }

    public AudioFocusManager(AudioManager audioManager, Player service) {
        this.audioManager = audioManager;
        this.audioService = service;
    }

    public boolean isDuckingActive() {
        return ducked;
    }

    public final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // An unknown value has no entry, so get returns null and the raw integer is logged
            // instead.
            if (focusNames.get(focusChange) != null) {
                DebugLogger.debug("RBAKitchenSink","AudioFocusManager: focus change: "+focusNames.get(focusChange));
            } else {
                DebugLogger.debug("RBAKitchenSink","AudioFocusManager: focus change: "+focusChange);
            }

            // With no Player only the focus change is logged: no flag changes and no timer is
            // scheduled.
            if (audioService != null) {
                DebugLogger.debug("RBAKitchenSink","AudioFocusManager: isPlayingOrBufferingToPlay: " + audioService.isPlayingOrBufferingToPlay());

                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    DebugLogger.debug("RBAKitchenSink","AudioFocusManager: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

                    // While casting, a can-duck loss leaves playback alone and only cancels any
                    // pending forced resume.
                    if (audioService.isCasting()) {
                        handler.removeCallbacks(forceResumeTask);
                    } else {
                        if (audioService.isPlayingOrBufferingToPlay()) {
                            // Set before onAudioFocusLost() so that a gain arriving afterwards
                            // finds the flag and resumes.
                            ducked = true;
                            DebugLogger.debug("RBAKitchenSink","AudioFocusManager: calling mAudioService.duck()");
                            audioService.onAudioFocusLost();

                            // Force a resume if the focus is not returned within 45 seconds
                            handler.removeCallbacks(forceResumeTask);
                            // Removing first keeps a single pending task: a second can-duck loss
                            // restarts the 45 000 ms wait instead of queuing a second run.
                            handler.postDelayed(forceResumeTask, (45 * 1000));
                        } else {
                            DebugLogger.debug("RBAKitchenSink","AudioFocusManager: we are not playing so not ducking");
                        }
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    DebugLogger.debug("RBAKitchenSink","AudioFocusManager: AUDIOFOCUS_LOSS_TRANSIENT");

                    // A full transient loss cancels any timer from an earlier can-duck loss, so
                    // playback then stays paused until a gain event arrives.
                    handler.removeCallbacks(forceResumeTask);

                    if (!audioService.isCasting()) {
                        if (audioService.isPlayingOrBufferingToPlay()) {
                            ducked = true;
                            audioService.pause(); // pause temporarily until the focus comes back
                        }
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                    DebugLogger.debug("RBAKitchenSink","AudioFocusManager: AUDIOFOCUS_GAIN_TRANSIENT");
                    handler.removeCallbacks(forceResumeTask);

                    // Unlike AUDIOFOCUS_GAIN and the may-duck gain below, this gain does not
                    // resume while casting, and ducked stays set.
                    if (!audioService.isCasting()) {
                        if (ducked) {
                            ducked = false;
                            audioService.forceResume();
                        }
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    DebugLogger.debug("RBAKitchenSink","AudioFocusManager: AUDIOFOCUS_LOSS");

                    if (audioService.isPlayingOrBufferingToPlay()) {
                        audioService.pause();
                    }
                    // A permanent loss clears ducked, so no later gain or timer calls forceResume()
                    // for it.
                    ducked = false;
                    handler.removeCallbacks(forceResumeTask);
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    DebugLogger.debug("RBAKitchenSink","AudioFocusManager: AUDIOFOCUS_GAIN");

                    // forceResume() runs only if an earlier transient loss set ducked.
                    if (ducked) {
                        ducked = false;
                        audioService.forceResume();
                    }

                    handler.removeCallbacks(forceResumeTask);
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    DebugLogger.debug("RBAKitchenSink","AudioFocusManager: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");

                    if (ducked) {
                        ducked = false;
                        audioService.forceResume();
                    }

                    handler.removeCallbacks(forceResumeTask);
                } else {
                    // Unrecognised values are only logged; any pending timer is left running.
                    DebugLogger.debug("RBAKitchenSink","AudioFocusManager: Unknown AudioFocus message received: " + focusChange);
                }
            }
        }
    };


    /**
     * Posted 45 000 ms after a can-duck loss unless cancelled. The ducked check makes it a no-op
     * if a gain resumed first; it re-requests focus before resuming and ignores whether that
     * request is granted.
     */
    public final Runnable forceResumeTask = new Runnable() {
        @Override
        public void run() {
            DebugLogger.error("RBAKitchenSink","Audio Focus was stolen and not returned, force resuming!");
            if (ducked) {
                ducked = false;
                requestAudioFocus();
                audioService.forceResume();
            }
        }
    };

    /**
     * Abandons focus for the listener and cancels the pending timer, so no forced resume fires
     * after release; ducked itself is left unchanged.
     */
    public void releaseAudioFocus() {
        DebugLogger.debug("RBAKitchenSink","AudioFocusManager: Releasing audio focus");
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusChangeListener);
        }
        handler.removeCallbacks(forceResumeTask);
    }   


    // Request audio focus
    public boolean requestAudioFocus() {
        DebugLogger.debug("RBAKitchenSink","AudioFocusManager: Requesting audio focus");

        audioService.moveToForegroundIfNeeded();

        // Asks for permanent gain for speech content with media usage and accepts delayed gain, so
        // the system may answer AUDIOFOCUS_REQUEST_DELAYED and deliver AUDIOFOCUS_GAIN later.
        AudioFocusRequest focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusChangeListener)
                        .build();

        final int result = audioManager.requestAudioFocus(focusRequest);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            DebugLogger.debug("RBAKitchenSink","AudioFocusManager: Delayed audio focus request");
        } else {
            DebugLogger.error("RBAKitchenSink","AudioFocusManager: Failed requesting audio focus!!! " + result);
        }
        return false;
    }



}
