/*
 * Animates views: a sideways shake, a slide into place for a RecyclerView item, and fade-out and
 * fade-in moves that also shift the view down by a dp offset. Both fade helpers first detach and
 * clear any running view Animation. fadeOut leaves the view GONE when it ends, and fadeIn shows
 * the view and animates it from transparent to its resting place. AnimatorAdapter gives empty
 * listener bodies for subclasses.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PropertyAnimations {
  public static void shake(View view) {
    // translationX swings through 25, 15 and 6 pixels each way and settles at 0 over 500 ms.
    ObjectAnimator.ofFloat(view, "translationX", 0.0f, 25.0f, -25.0f, 25.0f, -25.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0.0f)
            .setDuration(500L)
            .start();
  }

  public static void animateItemSlide(
          RecyclerView.ViewHolder viewHolder, boolean slideUp) {
    // Only a slide-up animates: the item starts 100 px lower and moves to 0 in 500 ms.
    if (!slideUp) {
      return;
    }
    float translationEnd = 0.0f;

    if (slideUp) {
      translationEnd = 100.0f;
    } else {
      translationEnd = -100.0f;
    }
    ObjectAnimator animator =
            ObjectAnimator.ofFloat(viewHolder.itemView, "translationY", new float[] {translationEnd, 0.0f});
    animator.setDuration(500L);
    animator.start();
  }

  /**
   * Leaves only onAnimationEnd(Animator) abstract, so a subclass writes just that method.
   */
  public abstract static class AnimatorAdapter implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {}

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {}
  }

  public static void fadeOut(final View view, long duration, int translationDp) {
    // The listener is taken off before the animation is cleared, so the cleared animation carries
    // no callback.
    Animation currentAnimation = view.getAnimation();
    if (currentAnimation != null) {
      currentAnimation.setAnimationListener(null);
    }

    view.clearAnimation();

    // An invisible or gone view is left as it is.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }

    // translationY converts the dp offset to pixels, so the view drifts down while it fades.
    view.animate()
            .setDuration(duration)
            .alpha(0.0f)
            .translationY(AndroidUtils.dpToPx(view.getContext(), translationDp))
            .setListener(
                    new AnimatorListenerAdapter() {
                      @Override
                      public void onAnimationEnd(Animator animation) {
                        // Only the translation is reset; alpha stays 0 until fadeIn sets it back.
                        view.setTranslationY(0.0f);
                        view.setVisibility(View.GONE);
                      }
                    });
  }

  public static void fadeIn(View view, long duration, int translationDp) {
    Animation currentAnimation = view.getAnimation();
    if (currentAnimation != null) {
      currentAnimation.setAnimationListener(null);
    }

    view.clearAnimation();
    // Cancels any running property animation and drops its listener first, so a pending fadeOut
    // end callback cannot hide the view once it is shown.
    view.animate().setListener(null).cancel();

    // A view that is already visible snaps to its resting state with no animation.
    if (view.getVisibility() == View.VISIBLE) {
      view.setAlpha(1.0f);
      view.setTranslationY(0.0f);
      return;
    }

    // The view starts transparent and shifted down, and only then becomes VISIBLE, so it never
    // shows in the wrong place for a frame.
    view.setAlpha(0.0f);
    view.setTranslationY(AndroidUtils.dpToPx(view.getContext(), translationDp));
    view.setVisibility(View.VISIBLE);
    view.animate()
            .setDuration(duration)
            .alpha(1.0f)
            .translationY(0.0f)
            .setListener(null);
  }

}
