/*
 * Runs once the overlay has faded in: it starts the Lottie animation, then after 1600 ms posts
 * FadeOutRunnable. FadeOutRunnable keeps this object to reach the overlay and container that
 * playBoostAnimation captured here.
 */
package com.dranerex.podcastguru.fragment.base;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

public class StopAnimationRunnable implements Runnable {
    public final BaseFragment fragment;
    public final LottieAnimationView animationView;
    public final View overlay;
    public final ViewGroup container;

    public StopAnimationRunnable(BaseFragment fragment, LottieAnimationView animationView, View overlay, ViewGroup container) {
        this.fragment = fragment;
        this.animationView = animationView;
        this.overlay = overlay;
        this.container = container;
    }

    @Override
    public void run() {
        animationView.playAnimation();
        Handler handler = new Handler();
        handler.postDelayed(new FadeOutRunnable(this), 1600);
    }
}
