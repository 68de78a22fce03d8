package ai.belmetor.bug.invocation.invoker;

import ai.belmetor.library.BelmetorState;
import ai.belmetor.library.BelmetorStateProvider;
import ai.belmetor.library._InstabugActivity;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.invocation.util.BelmetorFloatingButtonEdge;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import unnamed.DrawableIds;
import unnamed.InvocationManager;
import unnamed.Invoker;
import unnamed.OnInvokeCallback;
import unnamed.StringIds;
import unnamed.ViewIds;

public class FloatingButton implements Invoker, View.OnClickListener {

    private static final String TAG = "BELMETOR-Core";
    /**
     * Holds the current button position, y axis.
     */
    public int positionY = 0;
    /**
     * Holds the current button position, x axis.
     */
    public int positionX;
    /**
     * Holds the size of current screen's height, in px.
     */
    public int screenHeight = 0;
    /**
     * Holds the size of current screen's width, in px.
     */
    public int screenWidth;
    /**
     * Holds the real size of current screen's height, in px.
     */
    public int realHeight = 0;
    /**
     * Holds the real size of current screen's width, in px.
     */
    public int realWidth = 0;
    /**
     * Holds WeakReference of FloatingButtonView object
     */
    public WeakReference buttonRef;
    /**
     * Holds WeakReference of floating button container object
     */
    public WeakReference containerRef;
    public FrameLayout.LayoutParams layoutParams;
    public float density;
    public int buttonSize;
    public int orientation = 0;
    /**
     * Holds the invocation callback
     */
    public OnInvokeCallback callback;

    /**
     * FloatingButton Constructor
     *
     * @param callback invoked when the button is tapped
     */
    public FloatingButton(OnInvokeCallback callback) {
        this.callback = callback;
    }

    /**
     * Looks for the container by its view id in the current activity's window, so it reports false
     * when there is no activity or window.
     */
    public static Boolean isContainerAttached() {
        Activity currentActivity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            Window window = currentActivity.getWindow();
            if (window != null) {
                return window.findViewById(ViewIds.floating_button_container) != null;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public void handle(Object obj) {
        handleResult((Void) obj);
    }

    public final String getLocalizedString(Context context, int resId) {
        return LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(context), resId, context);
    }

    @Override
    public void listen() {
        final Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentRealActivity();
        if (activity != null && !(activity instanceof _InstabugActivity)) {
            // The button is not shown over the Play Core dialog wrapper activity
            if (activity.getClass().getName().contains("PlayCoreDialogWrapperActivity")) {
                return;
            }
            PoolProvider.postMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    attachToActivity(activity);
                }
            });
        }
    }

    @Override
    public void sleep() {
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                removeContainer();
            }
        });
    }

    @Override
    public boolean isActive() {
        try {
            // On the main thread the check runs directly, because submitting it to the main thread
            // and blocking on get() from that same thread would never return. Any failure reports
            // the button as inactive.
            if (Looper.myLooper() == Looper.getMainLooper())
                return (Boolean) createVisibilityTask().call();
            else
                return (Boolean) PoolProvider.submitMainThreadTask(createVisibilityTask()).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
            BelmetorSDKLogger.e(TAG, "InterruptedException happened while checking floating button visibility", e);
        } catch (Exception e) {
            BelmetorSDKLogger.e(TAG, "Error happened while checking floating button visibility", e);
        }
        return false;
    }

    public Rect getButtonBounds() {
        if (buttonRef == null) return new Rect();
        FloatingButtonView floatingButtonView = (FloatingButtonView) buttonRef.get();
        // The bounds start at the last raw touch point recorded by onTouchEvent, not at the layout
        // margins. The rect is empty until a touch has been recorded, and also when either
        // coordinate is exactly 0.
        if (floatingButtonView != null && floatingButtonView.touchX != 0 && floatingButtonView.touchY != 0) {
            int l = (int) floatingButtonView.touchX;
            int t = (int) floatingButtonView.touchY;
            int r = (int) (floatingButtonView.touchX + floatingButtonView.getWidth());
            int b = (int) (floatingButtonView.touchY + floatingButtonView.getHeight());

            return new Rect(l, t, r, b);
        } else
            return new Rect();
    }

    /**
     * Attaches container plus floating button to the activity's view.
     *
     * @param activity instance
     */
    public final void attachToActivity(Activity activity) {
        // Remove any existing container so no duplicate container stays attached
        removeContainer();
        FloatingButtonContainer container = new FloatingButtonContainer(activity);
        orientation = activity.getResources().getConfiguration().orientation;
        container.setId(ViewIds.floating_button_container);
        // Save the DisplayMetrics
        density = activity.getResources().getDisplayMetrics().density;
        DisplayMetrics realMetrics = new DisplayMetrics();
        // The previous screen size is captured before it is overwritten, so a position kept from
        // an earlier attach can be rescaled to the new size.
        int lastPositionY = screenHeight;
        int lastPositionX = screenWidth;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Real metrics include system decoration areas. setPosition compares realWidth with
        // screenWidth to add extra right margin in landscape.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        realHeight = realMetrics.heightPixels;
        realWidth = realMetrics.widthPixels;
        // get button size
        buttonSize = (int) (density * FloatingButtonView.buttonSize);

        // buttonSize is 56 dp converted to px, e.g. density 2.75 gives 154 px.
        FloatingButtonView fButton = new FloatingButtonView(activity);

        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        ShapeDrawable borderDrawable = new ShapeDrawable(new OvalShape());
        borderDrawable.getPaint().setColor(InstabugCore.getPrimaryColor());
        drawable.getPaint().setColor(InstabugCore.getPrimaryColor());

        Drawable backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                borderDrawable,
                drawable
        });

        layerDrawable.setLayerInset(
                0,         // Index of the first layer
                0,        // Left inset
                0,       // Top inset
                0,        // Right inset
                0       // Bottom inset
        );

        // The top layer is inset by 2 px on every side over a full-size layer of the same primary
        // color.
        layerDrawable.setLayerInset(
                1,         // Index of the second layer
                2,        // Left inset
                2,       // Top inset
                2,        // Right inset
                2       // Bottom inset
        );

        backgroundDrawable = layerDrawable;
        fButton.setBackgroundDrawable(backgroundDrawable);
        // Default floating button icon
        Drawable buttonDrawable = activity.getResources().getDrawable(DrawableIds.floating_button_icon);
        assert buttonDrawable != null;
        fButton.setImageDrawable(buttonDrawable);
        fButton.setScaleType(ImageView.ScaleType.CENTER);

        fButton.setContentDescription(getLocalizedString(activity, StringIds.floating_button_content_description));


        // A null layoutParams means this is the first attach or a reset, so the button goes to the
        // configured edge. Otherwise the old params are reused and the old position is rescaled.
        if (layoutParams == null) {
            BelmetorFloatingButtonEdge edge = InvocationManager.getInstance().getSettings().getFloatingButtonConfig().edge;
            if (edge == BelmetorFloatingButtonEdge.LEFT) {
                layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.LEFT | Gravity.TOP);
                // The overridden setLayoutParams stores these params in the outer field. This must
                // run before setPosition, which does nothing while the field is null.
                fButton.setLayoutParams(layoutParams);
                // The x of minus the ghost margin sets leftMargin to -10 px, so the button sits 10
                // px past the left edge. The y is the configured margin, 250 px by default.
                fButton.setPosition(-FloatingButtonView.buttonGhostMargin,
                        InvocationManager.getInstance().getSettings().getFloatingButtonConfig().margin);
            } else {
                layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.RIGHT | Gravity.TOP);
                fButton.setLayoutParams(layoutParams);
                // With right gravity, rightMargin becomes screenWidth minus x, which is -10 px, so
                // the button sits 10 px past the right edge.
                fButton.setPosition(screenWidth + FloatingButtonView.buttonGhostMargin,
                        InvocationManager.getInstance().getSettings().getFloatingButtonConfig().margin);
            }
        } else {
            // Scale the previous position to the new screen size
            float scaledX = (float) (positionX * screenWidth) / lastPositionX;
            // For example, positionY 600 on a previous height of 1920, moved to a height of 1080,
            // gives 337.5, which rounds to 338.
            float scaledY = (float) (positionY * screenHeight) / lastPositionY;
            positionX = Math.round(scaledX);
            positionY = Math.round(scaledY);
            layoutParams.leftMargin = positionX;
            layoutParams.rightMargin = screenWidth - positionX;
            layoutParams.topMargin = positionY;
            layoutParams.bottomMargin = screenHeight - positionY;
            fButton.setLayoutParams(layoutParams);
            // Snaps the rescaled position back to an edge with the animator.
            fButton.onEndDragging();
        }
        fButton.setOnClickListener(this);


        fButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(fButton);
        final FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        // Make sure container takes the whole screen
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        rootView.addView(container, containerParams);
        // Only weak references are kept, so the outer object does not hold the activity's views
        // alive.
        containerRef = new WeakReference<>(container);
        buttonRef = new WeakReference<>(fButton);
    }

    /**
     * Receives the invocation result.
     *
     * @param result instance
     */
    public void handleResult(Void result) {
        // Do nothing for now
    }

    @Override
    public void onClick(View v) {
        // The container is removed on the main thread first, then the callback runs on an IO
        // thread.
        removeContainer();
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                onButtonTapped();
            }
        });
    }

    /**
     * Creates and returns a callable object that checks whether the floating button container
     * view is created.
     * The callable is intended to be executed in the main thread.
     *
     * @return a Callable that computes the visibility status of the Floating Button.
     */
    public final Callable createVisibilityTask() {
        return new Callable() {
            @Override
            public Object call() {
                return isContainerAttached();
            }
        };
    }

    /**
     * Removes FloatingButtonContainer view from its parent.
     */
    public final void removeContainer() {
        if (containerRef != null) {
            FloatingButtonContainer container = (FloatingButtonContainer) containerRef.get();
            if (container != null) {
                container.removeAllViews();
                // buttonRef is cleared whenever the container exists, but containerRef is cleared
                // only once the container has actually been detached from a parent.
                buttonRef = null;
                // Remove container from the parent(DecorView)
                if (container.getParent() != null && container.getParent() instanceof ViewGroup) {
                    ((ViewGroup) container.getParent()).removeView(container);
                    containerRef = null;
                }
            }
        }
    }

    /**
     * This method will called when the user taps the floating button
     */
    public final void onButtonTapped() {
        callback.onInvoke();
        // The last used invoker is recorded after the callback has returned.
        InvocationManager.getInstance().setLastUsedInvoker(this);
    }

    /**
     * Re-attaches the button at its configured position while the SDK is enabled and a session
     * is running, otherwise removes it.
     */
    public void resetPosition() {
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                // sleep and listen both post to the main thread, so the removal runs before the
                // new attach. Clearing layoutParams in between makes the attach take the
                // configured-edge branch.
                if (BelmetorStateProvider.getInstance().getState() == BelmetorState.ENABLED
                        && InstabugCore.getRunningSession() != null) {
                    sleep();
                    layoutParams = null;
                    listen();
                    return;
                }
                PoolProvider.postMainThreadTask(new Runnable() {
                    @Override
                    public void run() {
                        removeContainer();
                    }
                });
            }
        });
    }

    public static class FloatingButtonConfig {

        public BelmetorFloatingButtonEdge edge = BelmetorFloatingButtonEdge.RIGHT;
        public int margin = 250;
    }

    public static class FloatingButtonContainer extends FrameLayout {

        public FloatingButtonContainer(Context context) {
            super(context);
        }
    }

    public static class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 90;

        // Reports a mostly vertical downward fling
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float distanceX = e2.getX() - (e1 != null ? e1.getX() : 0);
            float distanceY = e2.getY() - (e1 != null ? e1.getY() : 0);
            // A fling counts only when it moves less than 90 px sideways and more than 90 px
            // downward. A null start event is treated as starting at 0,0.
            return Math.abs(distanceX) < SWIPE_THRESHOLD
                    && distanceY > SWIPE_THRESHOLD;
        }
    }

    /**
     * The class that represents the custom button
     */
    public class FloatingButtonView extends ImageButton {

        static final int buttonSize = 56; // value is in DP
        static final int buttonGhostMargin = 10; // value is in px
        public float touchX;
        public float touchY;
        public FloatingButtonAnimator animator;
        public GestureDetector gestureDetector;
        public long touchDownTime; // record timestamp since touch to detect click event
        public boolean draggable = true;
        public boolean dragging = false;

        public FloatingButtonView(Context context) {
            super(context);
            gestureDetector = new GestureDetector(context, new FlingGestureListener());
            animator = new FloatingButtonAnimator();
            setId(ViewIds.floating_button);
        }

        /**
         * Invoked when the drag operation is finished (either the user finished the motion or the
         * motion was too short for dragging).
         */
        public final void onEndDragging() {
            // Snap the button to a screen edge
            BelmetorFloatingButtonEdge edge = InvocationManager.getInstance().getSettings().getFloatingButtonConfig().edge;
            BelmetorFloatingButtonEdge buttonPosition = BelmetorFloatingButtonEdge.LEFT;
            if (edge == buttonPosition) {
                // With a left-edge config, a button in the right half goes to screenWidth minus
                // buttonSize plus 10, and one in the left half goes to -10 px. Near the bottom it
                // is lifted. For example, with height 2000 and size 154, any y above 1846 becomes
                // 1692.
                float targetX = positionX >= screenWidth / 2.0F
                        ? screenWidth - FloatingButton.this.buttonSize + buttonGhostMargin
                        : -buttonGhostMargin;
                if (animator != null) {
                    animator.moveTo(targetX, (positionY > (screenHeight - FloatingButton.this.buttonSize)) ?
                            screenHeight - FloatingButton.this.buttonSize * 2 : positionY);
                }
            } else {
                // With a right-edge config these x values act through rightMargin. The right half
                // gives a rightMargin of -10.
                float targetX = positionX >= screenWidth / 2.0F
                        ? screenWidth + buttonGhostMargin
                        : FloatingButton.this.buttonSize - buttonGhostMargin;
                if (animator != null) {
                    animator.moveTo(targetX, (positionY > (screenHeight - FloatingButton.this.buttonSize)) ?
                            screenHeight - FloatingButton.this.buttonSize * 2 : positionY);
                }
            }
        }

        /**
         * Moves the button by relative positions [dx] and [dy].
         *
         * @param dx Amount of pixels to move in x-axis
         * @param dy Amount of pixels to move in y-axis
         */
        public void dragBy(float dx, float dy) {
            float newY = positionY + dy;
            // A move that would put y at 50 px or less is dropped entirely, including its x part.
            if (newY > 50) { // Don't drag above the top limit
                setPosition((int) (positionX + dx), (int) newY);
            }
            if (!(layoutParams == null)) {
                // This snaps when the drag flag is clear, the button is within 50 px of the right
                // margin, and it is within 250 px of the vertical middle.
                if (draggable && !dragging
                        && Math.abs(layoutParams.rightMargin) < 50
                        && Math.abs(layoutParams.topMargin - (getContext().getResources().getDisplayMetrics()
                        .heightPixels / 2)) < 250) {
                    onEndDragging();
                }
            }
        }

        /**
         * Moves the button to the specified screen coordinate position in pixels.
         *
         * @param x x coordinate in pixels
         * @param y y coordinate in pixels
         */
        public void setPosition(int x, int y) {
            FloatingButton.this.positionX = x;
            FloatingButton.this.positionY = y;
            if (!(layoutParams == null)) {  // Move the button position
                FrameLayout.LayoutParams params = layoutParams;
                params.leftMargin = positionX;
                params.rightMargin = screenWidth - positionX;
                /* In landscape, leave extra room when the real display is wider than the
                 * usable screen width */
                if (orientation == Configuration.ORIENTATION_LANDSCAPE
                        && realWidth > screenWidth) {
                    // Adds 48 dp, e.g. 132 px at density 2.75.
                    params.rightMargin += density * 48;
                }

                params.topMargin = positionY;
                params.bottomMargin = screenHeight - positionY;
                setLayoutParams(params);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A recognized fling snaps the button and skips drag tracking. In that case touchX and
            // touchY keep their previous values.
            boolean handled = draggable &&
                    gestureDetector != null &&
                    gestureDetector.onTouchEvent(event);

            if (handled) {
                onEndDragging();
            } else {
                float x = event.getRawX();
                float y = event.getRawY();
                float dx = 0;
                float dy = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        if (animator != null) {
                            animator.cancel();
                        }
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            dx = x - touchX;
                            dy = y - touchY;
                            dragBy(dx, dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // An up within 200 ms of the down counts as a click, however far the
                        // finger moved.
                        if (System.currentTimeMillis() - touchDownTime < 200) {
                            performClick();
                        }
                        dragging = false;
                        onEndDragging();
                        break;
                }
                // The raw point is stored after every non-fling event, so each move delta is
                // measured from the previous event.
                touchX = x;
                touchY = y;
            }

            // Always consumes the event, so the gesture stays with this view.
            return true;
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            // Mirrors the params into the outer field that the position code edits. Anything other
            // than FrameLayout.LayoutParams fails this cast.
            FloatingButton.this.layoutParams = (FrameLayout.LayoutParams) params;
            super.setLayoutParams(params);
        }

        public class FloatingButtonAnimator implements Runnable {
            public Handler handler;
            public float targetX;
            public float targetY;
            public long startTime;

            // Animation's duration in ms
            static final int duration = 400;

            public FloatingButtonAnimator() {
                handler = new Handler(Looper.getMainLooper());
            }

            public final void cancel() {
                // Drops pending frames, so a touch down stops a snap that is still running.
                handler.removeCallbacks(this);
            }

            public final void moveTo(float x, float y) {
                targetX = x;
                targetY = y;
                startTime = System.currentTimeMillis();

                // Frames run on the main looper, and each frame reposts itself until progress
                // reaches 1.
                handler.post(this);
            }

            @Override
            public void run() {
                // Stops once the button is detached, so a removed button does not keep animating.
                if (getParent() == null) return;

                float progress = Math.min(1, (System.currentTimeMillis() - startTime) / (float) duration);
                // Each frame interpolates from the current position rather than the start, so the
                // motion eases out. For example, from 0 toward 100, progress 0.25 gives 25, then
                // progress 0.5 gives 62.
                float posX = positionX + (targetX - positionX) * progress;
                float posY = positionY + (targetY - positionY) * progress;

                setPosition((int) posX, (int) posY);

                if (progress < 1)
                    handler.post(this);
            }
        }
    }
}
