/*
 * Fades the boost overlay to transparent over 200 ms and attaches FadeOutListener to remove it
 * afterwards.
 */
package com.dranerex.podcastguru.fragment;

class FadeOutRunnable implements Runnable {

    final AnimationStarter starter;

    FadeOutRunnable(AnimationStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        starter.view.animate().alpha(0).setDuration(200).setListener(new FadeOutListener(this));
    }
}
