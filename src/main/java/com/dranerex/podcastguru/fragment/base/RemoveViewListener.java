/*
 * Ends the boost overlay's fade-out: it hides the overlay, clears the listener so later animations
 * on that view don't rerun it, and detaches the overlay from its container.
 */
package com.dranerex.podcastguru.fragment.base;

import android.animation.Animator;
import android.view.View;

import unnamed.PropertyAnimations;

public class RemoveViewListener extends PropertyAnimations.AnimatorAdapter {

    public final FadeOutRunnable fadeOut;

    public RemoveViewListener(FadeOutRunnable fadeOut) {
        this.fadeOut = fadeOut;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fadeOut.owner.overlay.setVisibility(View.GONE);
        fadeOut.owner.overlay.animate().setListener(null);
        fadeOut.owner.container.removeView(fadeOut.owner.overlay);
    }
}
