/*
 * Hosts the email sign-in fragment and tells the caller whether this visit signed a user in. At
 * creation it records whether a non-anonymous user already existed. Backing out then returns
 * RESULT_OK only when the user was signed out on entry and is signed in now. The fragment's
 * onSignedIn callback returns RESULT_OK directly.
 */
package com.dranerex.podcastguru.activity.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.profile.EmailSignInFragment;

import unnamed.FirebaseAuthHelper;

public class EmailSignInActivity extends SingleFragmentBaseActivity implements EmailSignInFragment.SignInListener {
    public boolean initiallySignedIn;

    @Override
    public Fragment createMainFragment() {
        return new EmailSignInFragment();
    }

    @Override
    public void goBack() {
        // A user who was already signed in on entry gets RESULT_CANCELED, because this screen
        // changed nothing.
        if (initiallySignedIn) {
            setResult(RESULT_CANCELED);

        } else {
            setResult(FirebaseAuthHelper.isNonAnonymousUser() ? RESULT_OK : RESULT_CANCELED);
        }
        super.goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initiallySignedIn = FirebaseAuthHelper.isNonAnonymousUser();
    }

    @Override
    public void onSignedIn() {
        setResult(RESULT_OK);
        finish();
    }
}
