/*
 * Watches the soft keyboard of one activity through a window insets listener on its decor view.
 * Each insets dispatch stamps a monotonic microsecond time. An ordered background task then
 * compares IME visibility with the last known state and tells the listener only about changes.
 * Attaching happens in the constructor and lasts until detachListener is called. The activity is
 * held weakly, so neither step keeps it alive.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection;

import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.ref.WeakReference;

/**
 * Observes soft keyboard visibility changes using Android R APIs.
 */
public final class KeyboardVisibilityDetector {

    private final WeakReference<Activity> activityRef;
    private final KeyboardVisibilityListener listener;
    /**
     * Starts false, so an initial hidden inset is ignored and only an initial visible one is
     * reported.
     */
    private boolean keyboardVisible = false;
    /**
     * Built once, so the same listener instance is installed on attach.
     */
    private final View.OnApplyWindowInsetsListener insetsListener =
            (view, insets) -> onApplyInsets(this, view, insets);

    public KeyboardVisibilityDetector(Activity activity, KeyboardVisibilityListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        attachListener();
    }

    private void attachListener() {
        Activity activity = activityRef.get();
        // If the activity has been collected, or the window or decor view is absent, the detector
        // stays silent with no error.
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;

        View decorView = window.getDecorView();
        if (decorView == null) return;

        decorView.setOnApplyWindowInsetsListener(insetsListener);
    }

    public void detachListener() {
        Activity activity = activityRef.get();
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;

        View decorView = window.getDecorView();
        if (decorView == null) return;

        // Setting null removes whatever insets listener the decor view currently holds.
        decorView.setOnApplyWindowInsetsListener(null);
    }

    private static WindowInsets onApplyInsets(KeyboardVisibilityDetector detector, View view, WindowInsets insets) {
        // The time is taken here, on the dispatching thread, so the queueing delay of the
        // background task does not shift it; nanoTime/1000 gives microseconds from a monotonic
        // clock, e.g. 5,000,000,000 ns becomes 5,000,000.
        long now = System.nanoTime() / 1000L;
        PoolProvider.postOrderedIOTask(
                "KeyboardListener", () -> handleInsets(insets, detector, now));
        // The view's own insets handling still runs, and its result is returned.
        return view.onApplyWindowInsets(insets);
    }

    private static void handleInsets(WindowInsets insets, KeyboardVisibilityDetector detector, long now) {
        boolean visible = insets.isVisible(WindowInsets.Type.ime());
        // Only a real change notifies: two visible insets in a row give a single call.
        if (visible != detector.keyboardVisible) {
            detector.keyboardVisible = visible;
            detector.notifyListener(visible, now);
        }
    }

    private void notifyListener(boolean visible, long timestamp) {
        listener.onKeyboardVisibilityChanged(visible, timestamp);
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible, long timestamp);
    }
}
