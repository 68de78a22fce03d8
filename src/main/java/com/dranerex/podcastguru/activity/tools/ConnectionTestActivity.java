/*
 * Runs a connection test for one episode, which is read from the launching intent's "episode"
 * extra and passed to the test fragment's factory.
 */
package com.dranerex.podcastguru.activity.tools;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.tools.ConnectionTestFragment;
import com.dranerex.podcastguru.model.Episode;

import unnamed.DebugLogger;

public class ConnectionTestActivity extends SingleFragmentBaseActivity
{
    @Override
    public Fragment createMainFragment()
    {
        Episode episode = getIntent().getParcelableExtra("episode");
        if (episode == null)
        {
            DebugLogger.error("PodcastGuru", "An episode must be provided to the the ConnectionTestActivity");
            // Without an episode this logs an error and returns null instead of a fragment, so
            // callers must set the "episode" extra.
            return null;
        }
        return ConnectionTestFragment.newInstance(episode);
    }
}
