/*
 * Glide target that mirrors a load's progress onto the fragment's podchaserYesPreference icon.
 * Loading shows the placeholder, success shows the loaded drawable, and failure shows the bundled
 * ic_podchaser_small drawable. onLoadCleared leaves the icon as it is, so the last image stays
 * after Glide clears the request.
 */
package com.dranerex.podcastguru.fragment.settings;

import android.graphics.drawable.Drawable;

import com.dranerex.podcastguru.R;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PodchaserImageTarget extends CustomTarget<Drawable> {
    private final SettingsFragment fragment;

    public PodchaserImageTarget(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(Drawable d, Transition<? super Drawable> cb) {
        fragment.podchaserYesPreference.setIcon(d);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        fragment.podchaserYesPreference.setIcon(R.drawable.ic_podchaser_small);
    }

    @Override
    public void onLoadStarted(Drawable placeholderDrawable) {
        fragment.podchaserYesPreference.setIcon(placeholderDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
