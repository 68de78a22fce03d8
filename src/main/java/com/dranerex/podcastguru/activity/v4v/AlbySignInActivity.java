/*
 * Hosts the Alby sign-in fragment and passes the sign-in redirect back to it. When the activity
 * receives a new intent that carries data, the value of its "code" query parameter goes to the
 * fragment.
 */
package com.dranerex.podcastguru.activity.v4v;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.AlbySignInFragment;

import unnamed.DebugLogger;

public class AlbySignInActivity extends SingleFragmentBaseActivity
{

    @Override
    public Fragment createMainFragment()
    {
        return new AlbySignInFragment();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        DebugLogger.debug("PodcastGuru", "AlbySignInActivity: onNewIntent");
        // Intents with no data URI are ignored, and nothing is passed on unless the main fragment
        // is the Alby sign-in fragment.
        if (intent.getData() != null && mainFragment instanceof AlbySignInFragment)
        {
            // If the URI has no "code" parameter, getQueryParameter returns null and that null is
            // passed on.
            String authToken = intent.getData().getQueryParameter("code");
            ((AlbySignInFragment) mainFragment).onAuthCodeReceived(authToken);
        }
    }
}
