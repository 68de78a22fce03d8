/*
 * Callback for a signed-in user profile: it ignores the profile and, if the sign-in fragment still
 * has an activity, sets that activity's result to RESULT_OK and closes it.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Activity;

import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;

import java.util.function.Consumer;

public class AuthSuccessConsumer implements Consumer<UserProfile> {
    private final StrikeSignInFragment fragment;

    public AuthSuccessConsumer(StrikeSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(UserProfile userProfile) {
        // A detached fragment has no activity, so nothing is closed.
        if(fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().setResult(Activity.RESULT_OK);
        fragment.getActivity().finish();
    }
}
