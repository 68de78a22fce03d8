/*
 * Hosts the sign-in fragment and sets a single result for each launch. resultSent marks that a
 * result was already set, either because the user was signed in at creation or because the
 * fragment called onContinue. Otherwise finish works out the result from the current sign-in
 * state.
 */
package com.dranerex.podcastguru.activity.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.profile.SignInFragment;

import unnamed.FirebaseAuthHelper;

public class SignInActivity extends SingleFragmentBaseActivity implements SignInFragment.ContinueListener {
    public boolean resultSent;

    @Override
    public Fragment createMainFragment() {
        return new SignInFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If user is already signed in, finish the activity.
        if (FirebaseAuthHelper.isNonAnonymousUser()) {
            resultSent = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onContinue() {
        resultSent = true;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // When no result was set earlier, for example on a back exit, RESULT_OK means a
        // non-anonymous user is now signed in.
        if (!resultSent) {
            setResult(FirebaseAuthHelper.isNonAnonymousUser() ? RESULT_OK : RESULT_CANCELED);
            resultSent = true;
        }

        super.finish();
    }
}
