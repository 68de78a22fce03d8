/*
 * Helpers that slide an ImageView in from, or out to, 30 pixels left while fading it. Both
 * animations run together in one AnimationSet with a shared interpolator.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public abstract class ViewAnimations {

    public static void slideIn(ImageView view) {
        AnimationSet animationSet = new AnimationSet(true);

        Animation translateAnimation = new TranslateAnimation(-30, view.getTranslationX(), 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);

        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);

        view.startAnimation(animationSet);
        // Visibility changes at once; the fade from alpha 0 hides the pop-in, and fill-after keeps
        // the final offset and full opacity.
        view.setVisibility(View.VISIBLE);
    }

    public static void slideOut(ImageView view) {
        AnimationSet animationSet = new AnimationSet(true);

        Animation translateAnimation = new TranslateAnimation(view.getTranslationX(), -30, 0, 0);
        translateAnimation.setDuration(300);
        // The translation is not kept after it ends, while the finished fade to 0 is kept, so the
        // view stays transparent at its original offset.
        translateAnimation.setFillAfter(false);
        animationSet.addAnimation(translateAnimation);

        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);

        view.startAnimation(animationSet);
        view.setVisibility(View.INVISIBLE);
    }
}
