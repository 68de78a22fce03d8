/*
 * Runnable that BaseFragment.showBoostAnimation posts 200 ms after the boost overlay is added. It
 * holds the fragment, the Lottie view, the overlay and its container, so the later fade-out steps
 * can reach them all through this one object.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

class AnimationStarter implements Runnable {

    final BaseFragment fragment;
    final LottieAnimationView lottieView;
    final View view;
    final ViewGroup container;

    AnimationStarter(BaseFragment fragment, LottieAnimationView animationView, View animation, ViewGroup rootView) {
        this.fragment = fragment;
        this.lottieView = animationView;
        this.view = animation;
        this.container = rootView;
    }

    @Override
    public void run() {
        lottieView.x();
        // Schedules the overlay's fade-out 1600 ms after this run, on a Handler bound to the
        // current thread's looper.
        new Handler().postDelayed(new FadeOutRunnable(this), 1600);
    }
}
