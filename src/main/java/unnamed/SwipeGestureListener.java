/*
 * Turns GestureDetector flings and confirmed single taps into direction and tap callbacks on a
 * SwipeCallback. onFling picks the dominant axis and requires more than 300 pixels of travel and a
 * velocity above 800. A vertical swipe must also beat getVelocityThreshold, which is lower on
 * tablets.
 */
package unnamed;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.internal.device.BelmetorDeviceProperties;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * It's a gesture listener that detects swipes and taps
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final SwipeCallback callback;

    public interface SwipeCallback {
        void onSwipeDown();
        void onSwipeUp();
        void onSwipeLeft();
        void onSwipeRight();
        void onSingleTap();
    }

    public SwipeGestureListener(SwipeCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the velocity a vertical swipe must exceed; lower on tablets
     * @return swipe velocity threshold
     */
    public final float getVelocityThreshold() {
        // Without an application context, the non-tablet value of 6000 is used.
        Context applicationContext = Belmetor.getApplicationContext();
        if(applicationContext == null)
            return 6000;
        return BelmetorDeviceProperties.isTablet(applicationContext) ? 3000 : 6000;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A missing start event or any exception leaves the fling unhandled.
            if (e1 == null)
                return false;
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 300.0F && Math.abs(velocityX) > 800.0F) {
                    if (diffX > 0) {
                        callback.onSwipeRight();
                    } else {
                        callback.onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > 300.0F && Math.abs(velocityY) > 800.0F) {
                if (diffY > 0) {
                    if (Math.abs(velocityY) > getVelocityThreshold())
                        callback.onSwipeDown();
                } else {
                    if (Math.abs(velocityY) > getVelocityThreshold())
                        callback.onSwipeUp();
                }
                return true;
            }
        } catch (Exception exception) {
            return false;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        callback.onSingleTap();
        // The tap callback fires first; the superclass result is then returned unchanged.
        return super.onSingleTapConfirmed(e);
    }
}
