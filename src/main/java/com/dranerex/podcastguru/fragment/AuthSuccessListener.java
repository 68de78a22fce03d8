/*
 * Consumer passed to the profile fetch in AlbySignInFragment.startAlbyAuth. When a profile
 * arrives, it finishes the fragment's host activity with RESULT_OK, and it does nothing if the
 * fragment has already detached.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Activity;

import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;

import java.util.function.Consumer;

public class AuthSuccessListener implements Consumer<UserProfile> {
    public final AlbySignInFragment fragment;

    public AuthSuccessListener(AlbySignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(UserProfile userProfile) {
        if (fragment.getActivity() == null) {
            return;
        }

        fragment.getActivity().setResult(Activity.RESULT_OK);
        fragment.getActivity().finish();
    }
}
