/*
 * Animator listener that BaseFragment attaches to the boost animation. When the animation starts,
 * it fills the root view with the fragment's primary colour and shakes the content container.
 * After 200 ms it restores the colour saved before the flash, which gives a short coloured flash.
 */
package com.dranerex.podcastguru.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dranerex.podcastguru.R;

class BackgroundFlashListener extends AnimatorListenerAdapter {

    final BaseFragment fragment;
    final ViewGroup group;
    /**
     * Colour to restore after the flash. It is captured by the caller before the overlay is shown.
     */
    final int color;

    BackgroundFlashListener(BaseFragment fragment, ViewGroup group, int color) {
        this.fragment = fragment;
        this.group = group;
        this.color = color;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        group.setBackgroundColor(fragment.getPrimaryColor());

        // requireContext throws if the fragment has been detached by the time the animation
        // starts.
        Animation animShake = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.shake_animation);
        ViewGroup contentContainer = fragment.getContentContainer();
        contentContainer.startAnimation(animShake);
        Handler handler = new Handler();
        // Restore the original background after the flash.
        handler.postDelayed(() -> group.setBackgroundColor(color), 200);
    }
}
