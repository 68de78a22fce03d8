/*
 * Adds up the time the keyboard stays visible in one observed activity. observe creates a detector
 * through the factory with this object as its listener. Visibility callbacks open and close
 * intervals and add each interval's length to a running total. getDuration exposes that total, and
 * clear resets it and detaches the detector. The detector is held weakly, so observe creates a new
 * one once the old one has been collected.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection;

import android.app.Activity;

import java.lang.ref.WeakReference;
import kotlin.Unit;


/**
 * Accumulates how long the soft keyboard stays visible in an observed activity.
 */
public final class RatingDialogTracker implements RatingDialogDurationTracker, KeyboardVisibilityDetector.KeyboardVisibilityListener {
    private final KeyboardDetectorFactory detectorFactory;

    private Long keyboardStartTime = null;
    private WeakReference<KeyboardVisibilityDetector> detectorRef = null;
    private long keyboardDuration = 0;

    public RatingDialogTracker(KeyboardDetectorFactory detectorFactory) {
        this.detectorFactory = detectorFactory;
    }

    @Override
    public void observe(Activity activity) {
        // No second detector is created while the current one is still reachable, even when
        // another activity is passed.
        if (detectorRef != null && detectorRef.get() != null) {
            return;
        }
        detectorRef = new WeakReference<>(detectorFactory.createDetector(activity, this));
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, long now) {
        if (visible) {
            // A second visible event with no hidden event in between restarts the interval from
            // the later time.
            keyboardStartTime = now;
        } else {
            accumulateKeyboardDuration(now);
        }
    }

    @Override
    public Long getDuration() {
        // Returns null rather than 0 when nothing has accumulated, so the serialised data leaves
        // the keyboard field out.
        if (keyboardDuration > 0) {
            return keyboardDuration;
        }
        return null;
    }

    @Override
    public void clear() {
        var detector = detectorRef != null ? detectorRef.get() : null;
        if (detector != null) {
            detector.detachListener();
        }
        detectorRef = null;
        keyboardStartTime = null;
        keyboardDuration = 0L;
    }

    private Unit accumulateKeyboardDuration(long endTime) {
        if (keyboardStartTime != null && keyboardStartTime > 0L) {
            // E.g. shown at 1,000,000 µs and hidden at 4,000,000 µs adds 3,000,000; a hidden event
            // with no open interval adds nothing.
            long duration = endTime - keyboardStartTime;
            keyboardDuration += duration;
            keyboardStartTime = null;
            return Unit.INSTANCE;
        }
        return null;
    }
}
