/*
 * A FrameLayout the user can drag sideways and fling away. onInterceptTouchEvent records the down
 * position, starts velocity tracking and claims the gesture once the finger has moved at least 10
 * raw pixels horizontally. onTouchEvent then moves the view with the finger and, on release,
 * either animates it off screen and calls the DismissListener or animates it back to x = 0.
 * mAnimating makes touches get ignored while either animation runs; dismiss or the end of the
 * return animation clears it.
 */
package com.dranerex.podcastguru.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import unnamed.AndroidUtils;
import android.animation.AnimatorListenerAdapter;
import androidx.core.view.MotionEventCompat;

public class SwipeToDismissFrameLayout extends FrameLayout {

    public DismissListener mDismissListener;
    public float mDownX;
    /**
     * Gap between the view's x and the finger's raw x at down: with the view at 0 and the finger
     * at 200 it is -200, so a move to 260 puts the view at 60.
     */
    public float mDownOffset;

    /**
     * Obtained on the first down and cleared on later ones; recycled when a release comes without
     * a drag.
     */
    public VelocityTracker mVelocityTracker;

    public boolean mDragging;
    public boolean mAnimating;

    public SwipeToDismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeToDismissFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If user is dragging, we need to prevent the list from intercepting the touches.
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mDownX = ev.getRawX();
                mDownOffset = getX() - ev.getRawX();
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    return true;
                } else if (Math.abs(ev.getRawX() - mDownX) < 10) {
                    return false;
                } else {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If we are in the middle of an animation, eat the event.
        if (mAnimating) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                // Moves with duration 0, so the view tracks the finger immediately rather than
                // easing.
                float newX = ev.getRawX() + mDownOffset;
                animate().x(newX).setDuration(0).start();
                return false;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                    }
                    break;
                }

                float horizontalDx = ev.getRawX() - mDownX;
                mVelocityTracker.computeCurrentVelocity(1000);
                // Half the view's width; it serves as the unit for both the distance thresholds
                // and the durations below.
                int width = getWidth() / 2;

                // Threshold at which we automatically dismiss the item
                float velocityThreshold = 300;
                double distanceThreshold = 0.35;

                // computeCurrentVelocity(1000) yields pixels per second, converted here to dp per
                // second so the 300 threshold does not depend on screen density.
                final float velocityXdp = AndroidUtils.pxToDp(getContext(), Math.round(mVelocityTracker.getXVelocity()));

                // Dismisses on a fling over 300 dp/s that has also travelled more than 35% of half
                // the width, or on any drag beyond half the width. For a 1000 px wide view, a
                // fling needs more than 175 px and a slow drag more than 500 px.
                if (Math.abs(velocityXdp) > velocityThreshold && Math.abs(horizontalDx) > width * distanceThreshold
                        || Math.abs(horizontalDx) > width) {
                    mAnimating = true;
                    // Scales the time with the distance left to the edge: at x = 300 in a 1000 px
                    // view, (1000 - 300) / 500 * 100 gives 140 ms. Negative results are clamped to
                    // 0.
                    int duration = getX() > 0 ? Math.round(((float) getWidth() - getX()) / width * 100) : Math.round(((float) getWidth() + getX()) / width * 100);
                    duration = duration < 0 ? 0 : duration;
                    // Swipe is either fast enough or far enough to be a dismiss action.
                    ViewPropertyAnimator animation = animate()
                            .x(horizontalDx > 0 ? (float) getWidth() : (float) -getWidth())
                            .setDuration(duration);
                    animation.setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The listener is detached because a view's animate() hands back the
                            // same animator each time, and a later move would otherwise fire this
                            // dismiss again.
                            animation.setListener(null);
                            dismiss();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            animation.setListener(null);
                            dismiss();
                        }
                    }).start();

                    return true;

                } else {
                    // Box has been moved some distance, but not enough to count.  Animate back to 0.
                    mAnimating = true;

                    // Returns faster from closer in: at x = -250 with a half width of 500 the
                    // animation takes 50 ms.
                    int duration = Math.round(Math.abs(getX()) / width * 100);
                    ViewPropertyAnimator animation = animate().x(0).setDuration(duration);

                    animation.setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animation.setListener(null);
                            mAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            animation.setListener(null);
                            mAnimating = false;
                        }
                    }).start();

                    return true;
                }
        }

        return false;
    }

    /**
     * Clears mAnimating only after notifying the listener; the view itself stays at its off-screen
     * x.
     */
    public final void dismiss() {
        // Fire the dismiss event.
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
        mAnimating = false;
    }

    public void setOnDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
