/*
 * Last step of the boost overlay. When the fade-out ends, it hides the overlay, clears this
 * listener from its animator, and removes the overlay from its container.
 */
package com.dranerex.podcastguru.fragment;

import android.animation.Animator;
import android.view.View;

import utils.AnimationUtils2;

class FadeOutListener extends AnimationUtils2.EndListenerAdapter {

    final FadeOutRunnable runnable;

    FadeOutListener(FadeOutRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        runnable.starter.view.setVisibility(View.GONE);
        runnable.starter.view.animate().setListener(null);
        runnable.starter.container.removeView(runnable.starter.view);
    }
}
