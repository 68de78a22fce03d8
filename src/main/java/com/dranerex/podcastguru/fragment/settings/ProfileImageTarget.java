/*
 * Glide target that mirrors a load's progress onto the fragment's v4vProfilePreference icon.
 * Loading shows the placeholder, success shows the loaded drawable, and failure shows a fixed
 * bundled drawable. onLoadCleared leaves the icon as it is, so the last image stays after Glide
 * clears the request.
 */
package com.dranerex.podcastguru.fragment.settings;

import android.graphics.drawable.Drawable;

import com.dranerex.podcastguru.R;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class ProfileImageTarget extends CustomTarget<Drawable> {
    private final SettingsFragment fragment;

    public ProfileImageTarget(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(Drawable d, Transition<? super Drawable> cb) {
        fragment.v4vProfilePreference.setIcon(d);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        fragment.v4vProfilePreference.setIcon(R.drawable.alby_icon_head_yellow_500x500);
    }

    @Override
    public void onLoadStarted(Drawable placeholderDrawable) {
        fragment.v4vProfilePreference.setIcon(placeholderDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
