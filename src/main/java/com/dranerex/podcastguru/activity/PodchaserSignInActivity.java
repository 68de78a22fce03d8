/*
 * Hosts the sign-in fragment and passes it the authorization code carried by a redirect intent.
 */
package com.dranerex.podcastguru.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.PodchaserSignInFragment;

import unnamed.DebugLogger;

public class PodchaserSignInActivity extends SingleFragmentBaseActivity {

    @Override
    public Fragment createMainFragment() {
        return new PodchaserSignInFragment();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLogger.debug("PodcastGuru", "PodchaserSignInActivity: onNewIntent");
        // The OAuth redirect (exampleapp://app.example/auth?code=...) comes back here.
        if (intent.getData() != null && mainFragment instanceof PodchaserSignInFragment) {
            ((PodchaserSignInFragment) mainFragment).handleAuthCode(intent.getData().getQueryParameter("code"));
        }
    }
}
