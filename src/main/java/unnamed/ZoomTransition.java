/*
 * Toggles a zoom that flies flyingImage from the source image's on-screen bounds to fill the
 * container, and back again. toggle swaps the icon and either starts the zoom, keeping the
 * Runnable it returns, or hides the placeholder and runs that Runnable to animate back.
 * startZoomAnimation measures the start bounds and scale once, and the Runnable reuses those
 * values, so the return trip aims where the zoom began. runningAnimation is shared by both
 * directions: starting either direction cancels the animation in flight, and the listeners clear
 * the field when their animation stops.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.dranerex.podcastguru.R;

public class ZoomTransition {
    /**
     * Flipped on every toggle; it is true from the start of a zoom until the next toggle.
     */
    public boolean expanded;
    public ImageView sourceImage;
    public AnimatorSet runningAnimation;
    public ImageView flyingImage;
    public View placeholder;
    public View container;
    /**
     * Reverse action from the latest zoom. It is set on expanding and run on collapsing, so a
     * collapse depends on an earlier expand.
     */
    public Runnable restoreAction;
    public ImageView toggleIcon;


    public ZoomTransition(View placeholder, ImageView target, ImageView flyingImage, ImageView toggleIcon, View container) {
        this.placeholder = placeholder;
        this.sourceImage = target;
        this.flyingImage = flyingImage;
        this.container = container;
        this.toggleIcon = toggleIcon;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Returns the new expanded state, which the XOR below flips.
     */
    public boolean toggle() {
        if (this.expanded) {
            // Hides the placeholder that the zoom's end listener made visible, before reversing.
            this.placeholder.setVisibility(View.GONE);
            this.restoreAction.run();
            toggleIcon.setImageResource(R.drawable.ic_notes);
        } else {
            toggleIcon.setImageResource(R.drawable.ic_notes_active);
            this.restoreAction = this.startZoomAnimation(this.sourceImage);
        }

        return this.expanded = this.expanded ^ true;
    }



    public final Runnable startZoomAnimation(final View target) {
        // Cancel runs the old set's listeners immediately, so a reversal's cleanup, which restores
        // alpha and hides the flying image, happens before the lines below set up the zoom again.
        if (runningAnimation != null) {
            runningAnimation.cancel();
        }

        final Rect targetRect = new Rect();
        Rect containerRect = new Rect();
        Point point = new Point();
        target.getGlobalVisibleRect(targetRect);
        // point receives the container's global offset. Both rects are shifted by it so they share
        // the container's coordinate space.
        container.getGlobalVisibleRect(containerRect, point);

        targetRect.offset(-point.x, -point.y);
        containerRect.offset(-point.x, -point.y);

        // scale is the start size relative to the container, and the start rect is grown along one
        // axis to the container's aspect ratio so scaling stays uniform. For example, a 1000x500
        // container and a 200x200 target give scale 200/500 = 0.4 and widthDiff (400-200)/2 = 100,
        // so the start rect widens to 400x200.
        float scale;

        //widen the start bounds to the container's aspect ratio
        if ((float)containerRect.width() / containerRect.height() > (float)targetRect.width() / targetRect.height()) {
            scale = (float)targetRect.height() / containerRect.height();
            float widthDiff = (containerRect.width() * scale - targetRect.width()) / 2;
            targetRect.left = (int) (targetRect.left - widthDiff);
            targetRect.right = (int) (targetRect.right + widthDiff);
        } else {
            // Otherwise the width sets the scale, and the start rect grows vertically in the same
            // way.
            scale = (float)targetRect.width() / containerRect.width();
            float heightDiff = (containerRect.height() * scale - targetRect.height()) / 2;
            targetRect.top = (int) (targetRect.top - heightDiff);
            targetRect.bottom = (int) (targetRect.bottom + heightDiff);
        }

        //start hidden
        target.setAlpha(0f);
        // Only the flying image shows during the zoom. The source stays transparent until a
        // reversal ends or is cancelled.
        this.flyingImage.setVisibility(View.VISIBLE);

        // Pivoting at the top-left keeps that corner on the animated X and Y while scaling.
        this.flyingImage.setPivotX(0f);
        this.flyingImage.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(this.flyingImage, View.X, targetRect.left, containerRect.left))
                .with(ObjectAnimator.ofFloat(this.flyingImage, View.Y, targetRect.top, containerRect.top))
                .with(ObjectAnimator.ofFloat(this.flyingImage, View.SCALE_X, scale, 1f))
                .with(ObjectAnimator.ofFloat(this.flyingImage, View.SCALE_Y, scale, 1f));
        // Both directions last 200 ms and use a decelerating curve.
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setAnimator(ZoomTransition.this, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The placeholder appears only when the zoom ends normally, not when it is
                // cancelled.
                setAnimator(ZoomTransition.this, null);
                getPlaceholder(ZoomTransition.this).setVisibility(View.VISIBLE);
            }
        });
        set.start();
        this.runningAnimation = set;
        // Captures targetRect and scale from this call, so the reversal returns to the bounds
        // measured at zoom time even if the source has moved since.
        return new Runnable() {
            @Override
            public void run() {
                if (getAnimator(ZoomTransition.this) != null) {
                    getAnimator(ZoomTransition.this).cancel();
                }

                AnimatorSet set = new AnimatorSet();
                // Single-value animators start from the flying image's current values, so a
                // reversal begun mid-zoom continues from wherever the image stopped.
                ObjectAnimator xAnim = ObjectAnimator.ofFloat(getFlyingImage(ZoomTransition.this), View.X, new float[]{targetRect.left});
                ObjectAnimator yAnim = ObjectAnimator.ofFloat(getFlyingImage(ZoomTransition.this), View.Y, new float[]{targetRect.top});
                ObjectAnimator sxAnim = ObjectAnimator.ofFloat(getFlyingImage(ZoomTransition.this), View.SCALE_X, new float[]{scale});
                ObjectAnimator syAnim = ObjectAnimator.ofFloat(getFlyingImage(ZoomTransition.this), View.SCALE_Y, new float[]{scale});
                set.play(xAnim)
                        .with(yAnim).with(sxAnim).with(syAnim);
                set.setDuration(200L);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancel and end both restore the source image and hide the flying one, so
                        // the source reappears either way.
                        target.setAlpha(1f);
                        getFlyingImage(ZoomTransition.this).setVisibility(View.GONE);
                        setAnimator(ZoomTransition.this, null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setAlpha(1f);
                        getFlyingImage(ZoomTransition.this).setVisibility(View.GONE);
                        setAnimator(ZoomTransition.this, null);
                    }
                });
                set.start();
                // Stored so that a new zoom or a later reversal can cancel it.
                setAnimator(ZoomTransition.this, set);
            }
        };
    }

    /**
     * Static accessors the anonymous listeners use to read and write fields of the enclosing
     * instance.
     */
    public static AnimatorSet getAnimator(ZoomTransition transition) {
        return transition.runningAnimation;
    }

    public static AnimatorSet setAnimator(ZoomTransition transition, AnimatorSet animator) {
        transition.runningAnimation = animator;
        return animator;
    }

    public static View getPlaceholder(ZoomTransition transition) {
        return transition.placeholder;
    }

    public static ImageView getFlyingImage(ZoomTransition transition) {
        return transition.flyingImage;
    }
}
