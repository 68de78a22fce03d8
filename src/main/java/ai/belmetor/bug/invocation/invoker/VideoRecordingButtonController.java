/*
 * Shows a draggable floating record button over the current activity, along with mic and stop
 * controls that appear next to it and a one-time hint bubble. subscribeAll registers for lifecycle
 * and configuration events. Resume measures the window and builds the views into an overlay on the
 * decor view, pause removes them, and a configuration change rebuilds them with the saved position
 * cleared. The first tap on the button calls the callback's start, and startTimer then drives a
 * per-second label update that can report a stop. The outer fields layoutParams, currentX/currentY
 * and the snap bounds are shared with the inner RecordButton, its snap animator and its touch
 * handling.
 */
package ai.belmetor.bug.invocation.invoker;

import ai.belmetor.bug.view.floatingactionbutton.MicButton;
import ai.belmetor.bug.view.floatingactionbutton.RecordingFab;
import ai.belmetor.bug.view.floatingactionbutton.StopButton;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.core.eventbus.ActivityLifecycleSubscriber;
import ai.belmetor.library.core.eventbus.CurrentActivityConfigurationChange;
import ai.belmetor.library.core.eventbus.DefaultActivityLifeCycleEventHandler;
import ai.belmetor.library.internal.media.AudioPlayer;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.view.BubbleTextView;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.KeyboardEventListener;
import ai.belmetor.library.util.KeyboardUtils;
import ai.belmetor.library.util.MicUtils;
import ai.belmetor.library.util.PlaceHolderUtils;
import ai.belmetor.library.util.ScreenUtility;
import ai.belmetor.library.util.TimeUtils;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import unnamed.AccessibilityUtils;
import unnamed.Consumer2;
import unnamed.DimenIds;
import unnamed.ResourceIds2;
import unnamed.StatusBarUtils;
import unnamed.StringIds;
import unnamed.SubscriptionBag;
import unnamed.VideoRecordingEvents;

/**
 * Controls the main floating record button for video screen recording
 */
public class VideoRecordingButtonController implements View.OnClickListener, DefaultActivityLifeCycleEventHandler {

    /**
     * Layout params of the record button. RecordButton.setLayoutParams keeps this field pointing
     * at the params on the view. When it is null, the next buildViews places the button at the
     * configured corner; otherwise the last position is reused.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Holds the stop-button-enabled and configuration-change subscriptions; they are disposed only
     * in dispose.
     */
    private final SubscriptionBag subscriptions = new SubscriptionBag();
    /**
     * Created once on first subscribeLifecycle and reused on later calls.
     */
    private ActivityLifecycleSubscriber lifecycleSubscriber = null;

    /**
     * Full-screen overlay added to the decor view; a new one is created on every buildViews and
     * detached in releaseViews.
     */
    private FrameLayout rootContainer;
    /**
     * Top-left pixel position of the record button as last written by setPosition; dragging,
     * snapping and the animator all read and update it.
     */
    private int currentX = 0;
    private int currentY = 0;
    /**
     * Set from the measured window on resume, or from the configuration's dp sizes on a change;
     * updateButtonLocation may overwrite screenHeight from display metrics.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Physical display width including system bars; setPosition compares it with screenWidth in
     * landscape.
     */
    private int realWidth = 0;
    private int orientation = 0;
    private float density;

    private RecordButton recordButton;
    private BubbleTextView hintBubble;
    private MicButton micButton;
    private StopButton stopButton;

    /**
     * Range the button's top-left may snap to. maxX and bottomBound leave room for the button and
     * its margin, and topBound sits just below the status bar.
     */
    private int minX, maxX, topBound, bottomBound;
    private int fabSize;
    private int secondaryButtonSize;
    private int edgeMargin;

    private boolean recording = false;
    private boolean controlsVisible = false;
    private boolean bubbleShown = false;
    /**
     * Set by startTimer; getElapsedSeconds and the timer measure from it.
     */
    private long recordingStartTime;

    /**
     * Kept across rebuilds so a recreated MicButton gets the same look; reset sets it back to
     * true.
     */
    private boolean micEnabled = true;
    /**
     * Drives timerTask; a no-argument Handler binds to the looper of the thread that creates this
     * controller.
     */
    private final Handler handler = new Handler();
    private KeyboardEventListener keyboardListener;
    private boolean keyboardOpen = false;
    /**
     * Activity the views were built for. It is cleared in releaseViews, which turns off the
     * keyboard-based adjustments until the next build.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Cached once it is positive, so getStatusBarHeight stops re-measuring.
     */
    private int statusBarHeight = 0;

    /**
     * Convert dp to px using display metrics
     */
    public float dpToPx(Context context, float dp) {
        // applyDimension with DIP multiplies by display density; for example, 24 dp at density 3
        // gives 72 px.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Convert dp to px using scaled metrics
     */
    public static float dpToPxScaled(Context context, float dp) {
        // Multiplies directly by density. onConfigurationChanged uses it for the configuration's
        // dp sizes; for example, 411 dp at 2.625 gives 1078.875, which the caller truncates to
        // 1078.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private final RecordingCallback listener;

    /**
     * onClick and onStopClick check the listener for null before calling it.
     */
    public VideoRecordingButtonController(RecordingCallback listener) {
        this.listener = listener;
    }

    /**
     * Tries three sources in order: the cached value, the utility's measured height, then 24 dp
     * rounded to nearest. For example, at density 3 the fallback is 72 + 0.5, truncated to 72.
     */
    public int getStatusBarHeight(Activity activity) {
        if (statusBarHeight > 0) return statusBarHeight;
        int cutoutHeight = StatusBarUtils.getStatusBarHeight(activity);
        if (cutoutHeight > 0) return cutoutHeight;
        return (int) (dpToPx(activity, 24) + 0.5f); // fallback
    }

    /**
     * Toggles the recording controls and starts recording on the first tap
     */
    @Override
    public void onClick(View v) {
        // Controls are toggled first, so the first tap also shows mic and stop. Only when not yet
        // recording does the tap set the 00:00 label, mark recording, call start and switch the
        // button state. Later taps only toggle the controls, and the timer still needs a separate
        // startTimer call.
        toggleRecording();

        if (!recording) {
            if (recordButton != null) recordButton.showText("00:00", true);
            recording = true;
            if (listener != null) {
                listener.start();
            }
            if (recordButton != null) recordButton.setRecordingState(RecordingFab.RecordingState.RECORDING);
        }

        // Any tap on the record button dismisses the hint.
        removeHintBubble();
    }

    /**
     * Callback interface for recording events
     */
    public interface RecordingCallback {
        /**
         * Called on the first tap that begins recording.
         */
        void start();

        /**
         * Receives whole elapsed seconds from the stop button, notifyRecordingStopped and the
         * timer's 30-second check.
         */
        void onRecordingStopped(int elapsedSeconds);
    }

    /**
     * Returns the elapsed recording time in seconds
     */
    private int getElapsedSeconds() {
        // Meaningful only after startTimer has set recordingStartTime.
        return TimeUtils.millisToSeconds(System.currentTimeMillis() - recordingStartTime);
    }

    /**
     * Activity lifecycle callback after resume
     */
    @Override
    public void handleActivityResumed() {
        // Uses the tracked current activity rather than a parameter; with none, nothing is built.
        Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        // A height of 0 means the window is not measured yet. The retry runs once after 500 ms on
        // a pool thread, hops to the main thread, and then builds without checking the height
        // again.
        if (ScreenUtility.getWindowHeight(activity) > 0) {
            updateWindowSize(activity);
        } else {
            PoolProvider.postDelayedTask(this::scheduleWindowSizeRefresh, 500);
        }
    }

    private void scheduleWindowSizeRefresh() {
        // View creation in updateWindowSize must run on the main thread, so the delayed pool task
        // only forwards there.
        PoolProvider.postMainThreadTask(this::refreshWindowSize);
    }

    private void refreshWindowSize() {
        Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (activity != null) {
            updateWindowSize(activity);
        }
    }

    /**
     * Updates window size and rebuilds views for the new screen dimensions
     */
    public void updateWindowSize(Activity activity) {
        // Takes the window size, not the real display size, so the bounds exclude system bars.
        screenHeight = ScreenUtility.getWindowHeight(activity);
        screenWidth = ScreenUtility.getWindowWidth(activity);
        buildViews(activity, screenWidth, screenHeight);
    }

    /**
     * Activity lifecycle callback after pause
     */
    @Override
    public void handleActivityPaused() {
        // Drops the overlay and keyboard listener but keeps layoutParams, so the next resume
        // restores the last position.
        releaseViews();
        removeHintBubble();
    }

    /**
     * Subscribes to activity lifecycle and configuration change events
     */
    public void subscribeAll() {
        // Views appear only after this: lifecycle events build and tear them down, and
        // configuration events rebuild them.
        subscribeLifecycle();
        subscribeConfigChanges();
    }

    /**
     * Builds or rebuilds FAB views and layout for the given activity
     */
    private void buildViews(Activity activity, int currentWidth, int currentHeight) {
        // Empties the previous container before the field is replaced by a new one.
        if (rootContainer != null) {
            rootContainer.removeAllViews();
        }

        rootContainer = new FrameLayout(activity);

        orientation = activity.getResources().getConfiguration().orientation;

        density = activity.getResources().getDisplayMetrics().density;

        // Real metrics include system decorations, unlike the window size passed in; setPosition
        // uses the difference in landscape.
        DisplayMetrics realMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        realWidth = realMetrics.widthPixels;

        fabSize = (int) activity.getResources().getDimension(DimenIds.recordButtonSize);
        secondaryButtonSize = (int) activity.getResources().getDimension(DimenIds.controlButtonSize);
        edgeMargin = (int) activity.getResources().getDimension(DimenIds.buttonMargin);

        int bottomMargin = ScreenUtility.getBottomInsets(activity);

        statusBarHeight = getStatusBarHeight(activity);

        // Example: width 1080, button 168, margin 42 gives maxX 870; height 2200 with bottom inset
        // 126 gives bottomBound 2200 - 336 = 1864.
        minX = 0;
        maxX = currentWidth - (fabSize + edgeMargin);
        topBound = statusBarHeight;
        bottomBound = currentHeight - (fabSize + edgeMargin + bottomMargin);

        hintBubble = new BubbleTextView(activity);
        hintBubble.setText(
                PlaceHolderUtils.getPlaceHolder(
                        Belmetor.getApplicationContext(),
                        BelmetorCustomTextPlaceHolder.Key.VIDEO_RECORDING_FAB_BUBBLE_HINT,
                        StringIds.recordButtonHint));

        micButton = new MicButton(activity);
        // The mic control is hidden when audio permission is not granted.
        if (!MicUtils.isAudioPermissionGranted() && micButton.getVisibility() == View.VISIBLE) {
            micButton.setVisibility(View.GONE);
        }

        // Restores the mic button's look from the flag that survives rebuilds.
        if (micEnabled) {
            micButton.showMuted();
        } else {
            micButton.showUnmuted();
        }

        micButton.setOnClickListener(this::onMicClick);

        stopButton = new StopButton(activity);

        // Routes enabled/disabled events to the stop button; a subscription is added to the bag on
        // each build.
        subscriptions.add(VideoRecordingEvents
                .getInstance()
                .stopButtonEnabledEvents()
                .subscribe(
                        value -> setStopButtonEnabled((Boolean) value)
                )
        );
        if (stopButton != null) {
            stopButton.setOnClickListener(v -> onStopClick(activity, v));
        }

        recordButton = new RecordButton(activity);

        // First build, or after a configuration change: the button goes to the configured corner,
        // and BOTTOM_RIGHT is the default if no case matches. The params are set before
        // setPosition so that setPosition finds them non-null and can write the margins.
        if (layoutParams == null) {
            int startX = maxX;
            int startY = bottomBound;

            layoutParams =
                    new FrameLayout.LayoutParams(fabSize, fabSize, Gravity.TOP | Gravity.LEFT);
            recordButton.setLayoutParams(layoutParams);

            switch (SettingsManager.getInstance().getVideoRecordingButtonPosition()) {
                case BOTTOM_RIGHT: {
                    startX = maxX;
                    startY = bottomBound;
                    break;
                }
                case BOTTOM_LEFT:
                    startX = minX;
                    startY = bottomBound;
                    break;
                case TOP_LEFT:
                    startX = minX;
                    startY = topBound;
                    break;
                case TOP_RIGHT:
                    startX = maxX;
                    startY = topBound;
                    break;
            }

            recordButton.setPosition(startX, startY);
        } else {
            float currentXPercent = (float) (currentX * currentWidth) / currentWidth;
            currentXPercent = Math.round(currentXPercent);

            float currentYPercent = (float) (currentY * currentHeight) / currentHeight;
            currentYPercent = Math.round(currentYPercent);

            currentX = (int) currentXPercent;
            currentY = (int) currentYPercent;
            // Reapplies the saved position to the new button's shared params, with right and
            // bottom margins measured from the size passed in, then snaps to the nearest edge.
            layoutParams.leftMargin = currentX;
            layoutParams.rightMargin = currentWidth - currentX;
            layoutParams.topMargin = currentY;
            layoutParams.bottomMargin = currentHeight - currentY;
            recordButton.setLayoutParams(layoutParams);

            recordButton.snapToEdge();
        }

        if (recordButton != null) {
            recordButton.setOnClickListener(this);
            if (rootContainer != null) {
                rootContainer.addView(recordButton);
            }
        }

        // A rebuilt button shows RECORDING or STOPPED to match the saved flag.
        updateRecordingState();

        // The overlay is added match-parent (-1, -1) on top of the decor view, which is cast to
        // FrameLayout.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.addView(rootContainer, new ViewGroup.LayoutParams(-1, -1));

        // The keyboard check and hint bubble run 100 ms later on the main looper, after the
        // overlay has been added.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> onActivityReady(activity), 100);

        initKeyboardListener(activity);
    }

    /**
     * The visible display frame shrinks when the soft keyboard covers part of the window, so the
     * result is the lowest top edge that keeps the button above it. For example, a visible height
     * of 1300 with margin 42 and button 168 gives 1090.
     */
    private int getAvailableHeight(Activity activity) {
        View decor = activity.getWindow().getDecorView().getRootView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);

        return rect.height() - edgeMargin - fabSize;
    }

    /**
     * The input method accepting text is used as the sign that the keyboard is showing.
     */
    private boolean isKeyboardVisible(Activity activity) {
        InputMethodManager im =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return (im != null && im.isAcceptingText());
    }

    /**
     * If the keyboard is already up, the button is snapped against the keyboard-adjusted bound;
     * the hint bubble appears only when not recording.
     */
    private void onActivityReady(Activity activity) {
        if (isKeyboardVisible(activity)) {
            keyboardOpen = true;
            if (recordButton != null) {
                recordButton.snapToEdge();
            }
        }
        if (!recording) {
            showHintBubble();
        }
    }

    /**
     * Each build creates a new listener; releaseViews unregisters the previous one through
     * detachKeyboardListener.
     */
    private void initKeyboardListener(Activity activity) {
        activityRef = new WeakReference<>(activity);
        keyboardListener =
                new KeyboardEventListener(activity, this::onKeyboardStateChanged);
    }

    /**
     * A button sitting exactly at topBound on screen stays there; otherwise it moves to just above
     * the keyboard, keeping its on-screen x.
     */
    private void updateKeyboardOffset() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) return;

        if (recordButton != null) {
            int adjustedY = getAvailableHeight(activity);
            int[] location = new int[]{0, 0};
            recordButton.getLocationOnScreen(location);
            recordButton.setPosition(
                    location[0],
                    location[1] == topBound ? topBound : adjustedY
            );
        }
    }

    /**
     * Opening moves the button above the keyboard; closing sends it back down through
     * updateButtonLocation. Visible controls are re-laid out against the new button position.
     */
    private void onKeyboardStateChanged(boolean isOpen) {
        keyboardOpen = isOpen;
        if (isOpen) {
            updateKeyboardOffset();
        } else {
            updateButtonLocation();
        }

        if (controlsVisible) {
            showControls();
        }
    }

    /**
     * Clearing activityRef makes the keyboard-aware branches in snapToEdge, showControls and
     * updateButtonLocation fall back to plain bounds.
     */
    private void detachKeyboardListener() {
        activityRef = null;
        if (keyboardListener != null) {
            keyboardListener.unregisterKeyboardListener();
        }
    }

    /**
     * Starts the recording timer
     */
    public void startTimer() {
        // removeCallbacks before posting prevents two timer loops. The loop only continues while
        // recording is true, which onClick sets.
        recordingStartTime = System.currentTimeMillis();
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 0);
    }

    /**
     * Resets all recording state and views
     */
    public void reset() {
        // Leaves layoutParams untouched, so a later build restores the last position; the mic,
        // stop and hint views are recreated on the next build.
        recording = false;
        micEnabled = true;
        controlsVisible = false;
        handler.removeCallbacks(timerTask);
        releaseViews();

        micButton = null;
        stopButton = null;
        hintBubble = null;
    }

    /**
     * Reports the elapsed recording time to the listener
     */
    public void notifyRecordingStopped() {
        // Reports elapsed time only; it does not clear recording or stop the timer.
        listener.onRecordingStopped(getElapsedSeconds());
    }

    /**
     * Unregisters the keyboard listener, drops the record button and detaches the overlay from
     * whatever parent holds it.
     */
    private void releaseViews() {
        detachKeyboardListener();

        if (recordButton != null) {
            recordButton.setOnClickListener(null);
            recordButton = null;
        }

        if (rootContainer != null) {
            rootContainer.setOnClickListener(null);

            if (rootContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootContainer.getParent()).removeView(rootContainer);
            }

            rootContainer = null;
        }
    }

    /**
     * Unsubscribes from lifecycle events and releases resources
     */
    public void dispose() {
        // Moves a button that is not at the top down to the bottom bound before teardown; the
        // order matters because reset then releases the button.
        updateButtonLocation();

        if (lifecycleSubscriber != null) {
            lifecycleSubscriber.unsubscribe();
        }

        subscriptions.dispose();
        reset();
    }

    /**
     * The consumer gets an untyped event, casts it, and forwards only non-null configurations.
     */
    private void subscribeConfigChanges() {
        subscriptions.add(
                CurrentActivityConfigurationChange.getInstance()
                        .subscribe(new Consumer2() {
                            public void handleChange(CurrentActivityConfigurationChange event) {
                                if (event.getNewConfig() != null) {
                                    onConfigurationChanged(event.getNewConfig());
                                }
                            }

                            @Override
                            public void accept(Object event) {
                                handleChange((CurrentActivityConfigurationChange) event);
                            }
                        })
        );
    }

    /**
     * Despite the name, this only shows or hides the mic and stop controls based on
     * controlsVisible.
     */
    private void toggleRecording() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * The parameter is a boxed Boolean; stop-button events that arrive between builds are dropped.
     */
    private void setStopButtonEnabled(final Boolean enabled) {
        if (stopButton != null) {
            stopButton.setEnabled(enabled);
        }
    }

    /**
     * A non-static inner view that writes the outer currentX/currentY and layoutParams directly,
     * so its position is the controller's position.
     */
    private class RecordButton extends RecordingFab {

        /**
         * The previous raw touch point gives each move delta; touchDownTime tells taps from longer
         * presses.
         */
        private float lastRawX, lastRawY;
        private boolean dragging = false;
        private long touchDownTime;

        private ButtonSnapAnimator snapAnimator;
        private GestureDetector gestureDetector;

        RecordButton(Activity context) {
            super(context);
            gestureDetector = new GestureDetector(context, new FlingDetector());
            snapAnimator = new ButtonSnapAnimator();
            setId(ResourceIds2.recordButton);
        }

        /**
         * Margins place the button in the overlay. In landscape, when the real width exceeds the
         * window width, the right margin grows by 48 dp, for example 126 px at density 2.625.
         */
        void setPosition(int x, int y) {
            currentX = x;
            currentY = y;

            if (layoutParams != null) {
                layoutParams.leftMargin = currentX;
                layoutParams.rightMargin = screenWidth - currentX;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE && realWidth > screenWidth) {
                    layoutParams.rightMargin = (int) (layoutParams.rightMargin + density * 48);
                }

                layoutParams.topMargin = currentY;
                layoutParams.bottomMargin = screenHeight - currentY;
                setLayoutParams(layoutParams);
            }
        }

        private void snapToEdge() {
            // Picks the left edge in the left half, otherwise the right edge.
            int targetX = currentX < screenWidth / 2 ? minX : maxX;
            int targetY;

            // With the keyboard up, the lower target is just above the keyboard. The button goes
            // to the top if currentY is below half the height left over; for example, height 2200
            // with a target of 1090 gives a threshold of 555.
            if (keyboardOpen && activityRef != null && activityRef.get() != null) {
                targetY = getAvailableHeight(activityRef.get());
                if (currentY < (screenHeight - targetY) / 2) {
                    targetY = topBound;
                }
            } else {
                // Without the keyboard: top half goes to topBound, bottom half to bottomBound.
                targetY = currentY < screenHeight / 2 ? topBound : bottomBound;
            }

            if (snapAnimator != null) {
                snapAnimator.animateTo(targetX, targetY);
            }
        }

        void onDrag(float dx, float dy) {
            // Movement is applied only while the new y stays above 50 px; each move re-lays out
            // the controls, hides them on diagonal movement, and dismisses the hint.
            if (currentY + dy > 50) {
                setPosition((int) (currentX + dx), (int) (currentY + dy));
                updateLayoutParams();
                if (controlsVisible && isSignificantDelta(dx, dy)) {
                    hideControls();
                }
                removeHintBubble();
            }

            if (!dragging && layoutParams != null) {
                final int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                if (Math.abs(layoutParams.rightMargin) < 50
                        && Math.abs(layoutParams.topMargin - screenHeight / 2) < 250) {
                    snapToEdge();
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A fling the detector accepts consumes the event and just snaps; every other event
            // goes to the manual drag handling. Returning true keeps the whole gesture on this
            // view.
            boolean detected = gestureDetector != null && gestureDetector.onTouchEvent(event);
            if (detected) {
                snapToEdge();
            } else {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        if (snapAnimator != null) {
                            // A new press stops any running snap so the finger controls the
                            // position.
                            snapAnimator.cancelAnimation();
                        }
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        long pressDuration = System.currentTimeMillis() - touchDownTime;
                        // A release within 200 ms of the press counts as a click, even after
                        // movement; every release snaps to an edge.
                        if (pressDuration < 200) {
                            performClick();
                        }
                        dragging = false;
                        snapToEdge();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            onDrag(rawX - lastRawX, rawY - lastRawY);
                        }
                        break;
                    default:
                        break;
                }
                // Updated on every non-fling event, including DOWN, so the first move's delta is
                // measured from the press point.
                lastRawX = rawX;
                lastRawY = rawY;
            }
            return true;
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            // The cast requires FrameLayout params; keeping the outer field synced lets the
            // controller change this view's margins directly.
            layoutParams = (FrameLayout.LayoutParams) params;
            super.setLayoutParams(params);
        }

        /**
         * Animates button to target position using Handler
         */
        private class ButtonSnapAnimator implements Runnable {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private long startTime;
            private float targetX;
            private float targetY;

            private void animateTo(float targetX, float targetY) {
                this.targetX = targetX;
                this.targetY = targetY;
                this.startTime = System.currentTimeMillis();
                handler.post(this);
            }

            private void cancelAnimation() {
                handler.removeCallbacks(this);
            }

            @Override
            public void run() {
                // Stops the loop once the button is detached, for example after releaseViews.
                if (RecordButton.this.getParent() == null) return;

                long elapsed = System.currentTimeMillis() - startTime;
                float factor = Math.min(1f, (float) elapsed / 400);

                float deltaX = (targetX - currentX) * factor;
                float deltaY = (targetY - currentY) * factor;

                setPosition((int) (currentX + deltaX), (int) (currentY + deltaY));

                if (factor < 1f) {
                    // Posts again immediately, so steps run once per main-loop pass until factor
                    // reaches 1.
                    handler.post(this);
                }
            }
        }

        /**
         * Detects downward fling gestures on the record button
         */
        private class FlingDetector extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent motionEvent,
                                   MotionEvent motionEvent2, float velocityX,
                                   float velocityY) {

                if (motionEvent != null && motionEvent2 != null) {
                    float distanceX = Math.abs(motionEvent2.getX() - motionEvent.getX());
                    float distanceY = motionEvent2.getY() - motionEvent.getY();
                    return distanceX < 90 && distanceY > 90;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Runs every second while recording and ends at the first run after recording becomes false.
     * Each run refreshes the label from recordingStartTime; past 30000 ms it reports elapsed
     * seconds to the listener without clearing recording itself.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                final long start = recordingStartTime;
                long elapsed = System.currentTimeMillis() - start;

                if (recordButton != null) {
                    String formattedDuration =
                            AudioPlayer.getFormattedDurationText(elapsed);
                    recordButton.showText(formattedDuration, true);

                    if (AccessibilityUtils.isTalkBackEnabled()) {
                        final int elapsedSeconds = TimeUtils.millisToSeconds(elapsed);
                        // Announces at 10, 20, 30 seconds and so on; second 0 is skipped.
                        if (
                                elapsedSeconds != 0 && elapsedSeconds % 10 == 0
                        ) {
                            announceRecordingDuration();
                        }
                    }
                }

                if (
                        elapsed > 30000
                ) {
                    listener.onRecordingStopped(
                            getElapsedSeconds()
                    );
                }

                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Ignored unless recording. The listener gets the elapsed seconds before the flag is cleared
     * and the timer stopped; the views stay in place.
     */
    private void onStopClick(Activity activity, View v) {
        if (!recording) return;

        KeyboardUtils.hide(activity);

        if (listener != null) {
            listener.onRecordingStopped(getElapsedSeconds());
        }

        recording = false;
        handler.removeCallbacks(timerTask);
    }

    /**
     * toggle's return value picks the branch: true unmutes and stores micEnabled false, otherwise
     * the mic is muted and the flag stored true. A null micButton always takes the mute branch.
     */
    private void onMicClick(View v) {
        final Context context = Belmetor.getApplicationContext();

        if (context == null) {
            return;
        }

        if (micButton != null && micButton.toggle()) {
            MicUtils.unmuteMic(context);
            micEnabled = false;
        } else {
            MicUtils.muteMic(context);
            micEnabled = true;
        }
    }

    private void subscribeLifecycle() {
        // Creates the subscriber only once, so repeated calls reuse it.
        if (lifecycleSubscriber == null) {
            lifecycleSubscriber =
                    CoreServiceLocator.createActivityLifecycleSubscriber(this);
        }

        lifecycleSubscriber.subscribe();
    }

    /**
     * Only detaches the views; their params remain for the next showControls.
     */
    private void hideControls() {
        if (rootContainer != null && micButton != null) {
            rootContainer.removeView(micButton);
        }
        if (rootContainer != null && stopButton != null) {
            rootContainer.removeView(stopButton);
        }
        controlsVisible = false;
    }

    /**
     * Controls appear only when the button sits at a corner: within 20 px of minX or maxX and
     * within 20 px of a vertical bound. For example, top 1000 with bounds 63 and 1864 returns
     * early and controlsVisible stays unchanged. With the keyboard open and the button not on top,
     * the keyboard-adjusted height replaces topBound in this check.
     */
    private void showControls() {
        int effectiveTopBound = topBound;
        final Activity activity = activityRef != null ? activityRef.get() : null;
        int[] location = new int[]{0, 0};

        if (recordButton != null) {
            recordButton.getLocationOnScreen(location);
        }

        final boolean atTopBound = location[1] == topBound;

        if (keyboardOpen && activity != null && !atTopBound) {
            effectiveTopBound = getAvailableHeight(activity);
        }

        if (layoutParams != null &&
                (Math.abs(layoutParams.leftMargin - minX) > 20 && Math.abs(layoutParams.leftMargin - maxX) > 20 ||
                        Math.abs(layoutParams.topMargin - effectiveTopBound) > 20 && Math.abs(layoutParams.topMargin - bottomBound) > 20)) {
            return;
        }

        updateLayoutParams();

        // Each view is detached from any previous parent before being added, since a view can have
        // only one parent.
        if (micButton != null && micButton.getParent() != null) {
            ((ViewGroup) micButton.getParent()).removeView(micButton);
        }
        if (rootContainer != null && micButton != null) {
            rootContainer.addView(micButton);
            rootContainer.setNextFocusForwardId(ResourceIds2.micButton);
        }

        if (stopButton != null && stopButton.getParent() != null) {
            ((ViewGroup) stopButton.getParent()).removeView(stopButton);
        }
        if (rootContainer != null && stopButton != null) {
            rootContainer.addView(stopButton);
        }

        controlsVisible = true;
    }

    /**
     * A button not at topBound on screen is dropped to bottomBound. At the right edge, bottomBound
     * is recomputed from the display height without the bottom inset, and the hint is dismissed.
     */
    private void updateButtonLocation() {
        int[] location = new int[]{0, 0};
        if (recordButton != null) {
            recordButton.getLocationOnScreen(location);
        }

        if (location[1] != topBound && recordButton != null) {
            if (activityRef != null && activityRef.get() != null) {
                screenHeight = activityRef.get().getResources().getDisplayMetrics().heightPixels;
            }

            if (location[0] == maxX) {
                bottomBound = screenHeight - (fabSize + edgeMargin);
            }

            recordButton.setPosition(location[0], bottomBound);
            if (bubbleShown) {
                removeHintBubble();
            }
        }
    }

    private void updateRecordingState() {
        // Button visuals follow the recording flag.
        RecordingFab.RecordingState state =
                recording
                        ? RecordingFab.RecordingState.RECORDING
                        : RecordingFab.RecordingState.STOPPED;

        if (recordButton != null) {
            recordButton.setRecordingState(state);
        }
    }

    /**
     * Centres the secondaries on the button horizontally, for example an offset of (168 - 120) / 2
     * = 24 px.
     */
    private void updateLayoutParams() {
        FrameLayout.LayoutParams micParams =
                new FrameLayout.LayoutParams(secondaryButtonSize, secondaryButtonSize);

        if (layoutParams != null) {
            micParams.leftMargin =
                    layoutParams.leftMargin + (fabSize - secondaryButtonSize) / 2;
            micParams.rightMargin =
                    layoutParams.rightMargin + (fabSize - secondaryButtonSize) / 2;
        }

        FrameLayout.LayoutParams stopParams = null;
        if (stopButton != null && layoutParams != null) {
            // The stop button's size comes from its current measured width and height, while mic
            // uses the configured secondary size.
            stopParams = new FrameLayout.LayoutParams(stopButton.getWidth(), stopButton.getHeight());
            stopParams.leftMargin = layoutParams.leftMargin + (fabSize - secondaryButtonSize) / 2;
            stopParams.rightMargin = layoutParams.rightMargin + (fabSize - secondaryButtonSize) / 2;
        }

        // With secondaries 120 and margin 42: step 162, and threeSp is 408. A button with top 1864
        // puts stop at 1702 and mic at 1540, above it; a button with top 63 puts them at 273 and
        // 435, below it.
        final int step = secondaryButtonSize + edgeMargin;
        final int sixSp = secondaryButtonSize + edgeMargin * 2;
        final int threeSp = sixSp * 2;

        if (layoutParams != null) {
            final boolean nearBottom = layoutParams.topMargin > threeSp;
            final int fabYForSecondaries =
                    nearBottom
                            ? layoutParams.topMargin - step
                            : layoutParams.topMargin + fabSize + edgeMargin;

            if (stopParams != null) {
                stopParams.topMargin =
                        fabYForSecondaries;
            }

            micParams.topMargin =
                    nearBottom
                            ? fabYForSecondaries - step
                            : fabYForSecondaries + step;
        }

        if (micButton != null) {
            micButton.setLayoutParams(micParams);
        }

        if (stopButton != null && stopParams != null) {
            stopButton.setLayoutParams(stopParams);
        }
    }

    private void showHintBubble() {
        // Shown once per bubbleShown cycle, and never while the button sits at the left edge.
        if (layoutParams == null || bubbleShown || layoutParams.leftMargin == minX) {
            return;
        }

        bubbleShown = true;
        final FrameLayout.LayoutParams bubbleParams =
                new FrameLayout.LayoutParams(-2, -2);

        if (hintBubble != null) {
            hintBubble.setLayoutParams(bubbleParams);
            // Positioning waits 100 ms so the bubble's measured width and height are available.
            hintBubble.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (hintBubble == null || layoutParams == null) {
                                return;
                            }

                            // Places the bubble to the left of the button. Since the params'
                            // height equals fabSize, the top offset is (fabSize - bubble height) /
                            // 2, for example (168 - 90) / 2 = 39, centring it vertically.
                            final int desiredX = layoutParams.leftMargin - hintBubble.getWidth();
                            final int rightMargin = screenWidth - layoutParams.leftMargin;
                            final int topMargin =
                                    layoutParams.topMargin +
                                            ((layoutParams.height + fabSize) / 2 -
                                                    hintBubble.getHeight()) / 2;

                            bubbleParams.leftMargin = desiredX;
                            bubbleParams.rightMargin = rightMargin;
                            bubbleParams.topMargin = topMargin;

                            hintBubble.setLayoutParams(bubbleParams);
                        }
                    },
                    100);
        }

        if (rootContainer != null && hintBubble != null) {
            rootContainer.addView(hintBubble);
        }
    }

    /**
     * Guarded by bubbleShown, so extra calls do nothing.
     */
    private void removeHintBubble() {
        if (!bubbleShown) {
            return;
        }

        bubbleShown = false;

        if (rootContainer != null && hintBubble != null) {
            rootContainer.removeView(hintBubble);
        }
    }

    /**
     * Tears down the views and clears layoutParams, so the rebuilt button returns to the
     * configured corner. Sizes come from the new configuration's dp values, not from the window.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        final Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        handleActivityPaused();
        layoutParams = null;
        screenWidth = (int) dpToPxScaled(activity.getApplicationContext(), newConfig.screenWidthDp);
        screenHeight = (int) dpToPxScaled(activity.getApplicationContext(), newConfig.screenHeightDp);
        buildViews(activity, screenWidth, screenHeight);
    }

    private boolean isSignificantDelta(float deltaX, float deltaY) {
        // Works out to true when the absolute product of the deltas exceeds 1, so both axes must
        // move. For example, (2, 1) gives true and (5, 0) gives false.
        return deltaX != 0 && deltaY != 0 && deltaX * deltaY > 1f || deltaX * deltaY < -1;
    }

    private void announceRecordingDuration() {
        // Requires the button only to reach its context's resources for the format string.
        if (recordButton == null) {
            return;
        }

        final long elapsedSeconds = getElapsedSeconds();
        final String text = getDurationText(elapsedSeconds);
        AccessibilityUtils.announceForAccessibility(text);
    }

    private String getDurationText(long seconds) {
        // Returns an empty string when there is no button to supply resources; the format receives
        // the seconds value.
        if (recordButton == null) {
            return "";
        }
        final Resources resources = recordButton.getContext().getResources();
        return resources.getString(StringIds.recordingDurationFormat, seconds);
    }
}
