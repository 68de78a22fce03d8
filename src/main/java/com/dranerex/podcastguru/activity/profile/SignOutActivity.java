/*
 * Hosts the sign-out fragment behind a close icon. It returns RESULT_OK once no non-anonymous user
 * remains and RESULT_CANCELED otherwise. Both finish and goBack go through setSignOutResult, which
 * sets the result at most once, so the sign-in state at the first exit decides it.
 */
package com.dranerex.podcastguru.activity.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.profile.SignOutFragment;

import unnamed.FirebaseAuthHelper;

public class SignOutActivity extends SingleFragmentBaseActivity {
    public boolean resultSent;

    @Override
    public Fragment createMainFragment() {
        return new SignOutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // We want the close icon on this activity
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_active);

        // Finish the activity if user is already signed out
        if (!FirebaseAuthHelper.isNonAnonymousUser()) {
            // The user is already signed out here, so finish sets RESULT_OK through
            // setSignOutResult.
            finish();
        }
    }

    @Override
    public void finish() {
        setSignOutResult();
        super.finish();
    }

    @Override
    public void goBack() {
        setSignOutResult();
        super.goBack();
    }

    public final void setSignOutResult() {
        // resultSent stops a goBack followed by finish from setting the result a second time.
        if (!resultSent) {
            setResult(FirebaseAuthHelper.isNonAnonymousUser() ? RESULT_CANCELED : RESULT_OK);
            resultSent = true;
        }
    }
}
