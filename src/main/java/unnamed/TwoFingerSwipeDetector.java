package unnamed;

import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a left fling only when two pointers moved during the gesture.
 */
public class TwoFingerSwipeDetector implements InvocationDetector {
    public Context context;
    public volatile boolean enabled;
    public SwipeGestureListener gestureListener;
    public CompatGestureDetector detector;
    public InvocationListener listener;
    public boolean multiTouch = false;

    /**
     * @param context  the context used to build the gesture detector
     * @param listener callback invoked when the swipe is detected
     */
    public TwoFingerSwipeDetector(final Context context, final InvocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Checks whether the gesture moved to the left, with the horizontal distance
     * at least as large as the vertical one.
     *
     * @param e1 Motion event first contact point
     * @param e2 Motion event last contact point
     * @return true if left swipe else false
     */
    private boolean isLeftSwipe(MotionEvent e1, MotionEvent e2) {
        return e1 != null && e2 != null
                // the start is further right than the end
                && e1.getX() > e2.getX()
                // and the difference in X is at least the difference in Y
                && e1.getX() - e2.getX() >= Math.abs(e1.getY() - e2.getY());
    }

    @Override
    public void onEvent(Object motionEvent) {
        dispatchMotionEvent((MotionEvent) motionEvent);
    }

    @Override
    public synchronized void start() {
        // The detector is built on the main thread. Above API 29 it uses the current activity
        // instead of the stored context; if there is none, detection stays off and is not retried.
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                final Context capturedContext = Build.VERSION.SDK_INT <= 29 ?
                        context :
                        BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();

                if (capturedContext == null) {
                    return;
                }

                try {
                    gestureListener = new SwipeGestureListener();
                    detector = new CompatGestureDetector(capturedContext, gestureListener);
                    // Set only after the detector exists, so a failed construction leaves it
                    // disabled.
                    enabled = true;
                } catch (Exception exception) {
                    BelmetorSDKLogger.e("BELMETOR-Core", exception.getMessage() != null ?
                            exception.getMessage() :
                            "Couldn't initialize GestureDetector",
                            exception
                    );
                }
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public synchronized void stop() {
        gestureListener = null;
        detector = null;
        enabled = false;
    }


    /**
     * Single-pointer MOVE events are dropped before reaching the detector. A two-pointer move
     * marks the gesture as multi-touch. After stop, events are ignored.
     */
    public synchronized void dispatchMotionEvent(final MotionEvent event) {
        if (detector == null) {
            return;
        }

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() < 2) {
                return;
            }
            multiTouch = true;
        }

        detector.onTouchEvent(event);
    }

    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The flag is cleared after every fling, so each gesture needs its own two-finger
            // move. The invocation runs on the IO pool.
            if (TwoFingerSwipeDetector.this.isLeftSwipe(e1, e2) && multiTouch) {
                PoolProvider.postIOTask(this::invokeSdk);
            }
            multiTouch = false;
            return false;
        }

        public final void invokeSdk() {
            BelmetorSDKLogger.d("BELMETOR-Core", "Two fingers swiped left, invoking SDK");

            InvocationManager.getInstance().onDetectorTriggered(TwoFingerSwipeDetector.this);

            listener.onInvocationRequested();
        }
    }

}
