/*
 * Fades the boost overlay to transparent over 200 ms, then hands it to RemoveViewListener for
 * removal.
 */
package com.dranerex.podcastguru.fragment.base;

public class FadeOutRunnable implements Runnable {
    public final StopAnimationRunnable owner;

    public FadeOutRunnable(StopAnimationRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.overlay.animate().alpha(0).setDuration(200).setListener(new RemoveViewListener(this));
    }
}
