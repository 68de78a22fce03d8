/*
 * Hosts the simple sign-in fragment. An already signed-in user is sent back at once with
 * RESULT_OK. Otherwise the result comes from onContinue, or from the sign-in state when finish or
 * goBack runs. resultSent keeps finish from overwriting a result that was already set.
 */
package com.dranerex.podcastguru.activity.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.profile.SimpleSignInFragment;

import unnamed.FirebaseAuthHelper;

/**
 * Activity for signing users in.
 * It sends RESULT_OK via setResult() when the user ends up signed in, otherwise it sends
 * RESULT_CANCELED.
 */
public class SimpleSignInActivity extends SingleFragmentBaseActivity implements SimpleSignInFragment.ContinueListener {
    public boolean resultSent;

    @Override
    public Fragment createMainFragment() {
        return new SimpleSignInFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both branches call super.onCreate first, so the fragment is set up even when the
        // activity closes immediately.
        if (FirebaseAuthHelper.isNonAnonymousUser()) {
            super.onCreate(savedInstanceState);
            resultSent = true;
            setResult(RESULT_OK);
            finish();

        } else {
            super.onCreate(savedInstanceState);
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
        if (!resultSent) {
            setResult(FirebaseAuthHelper.isNonAnonymousUser() ? RESULT_OK : RESULT_CANCELED);
            resultSent = true;
        }

        super.finish();
    }

    @Override
    public void goBack() {
        // Sets the result from the current sign-in state whether or not resultSent is set, and
        // leaves the flag unchanged.
        setResult(FirebaseAuthHelper.isNonAnonymousUser() ? RESULT_OK : RESULT_CANCELED);
        super.goBack();
    }
}
