/*
 * Opens the settings for one podcast. createIntent stores a trimmed copy of the podcast under the
 * "podcast" extra, and both the action bar title and the main fragment read that extra back from
 * the launching intent, so callers should start this screen through createIntent.
 */
package com.dranerex.podcastguru.activity.settings;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.settings.PodcastSettingsFragment;
import com.dranerex.podcastguru.model.Podcast;

import unnamed.DebugLogger;
import unnamed.PodcastHelper;

public class PodcastSettingsActivity extends SingleFragmentBaseActivity
{
    public static Intent createIntent(Context context, Podcast podcast)
    {
        return new Intent(context, PodcastSettingsActivity.class).putExtra("podcast", PodcastHelper.trimPodcastCopy(podcast));
    }

    @Override
    public String getActionBarTitle()
    {
        Podcast podcast = getIntent().getParcelableExtra("podcast");
        // When the extra is missing the title falls back to an empty string rather than null; the
        // title shown is the podcast's owner.
        return podcast != null ? podcast.getOwner() : "";
    }

    @Override
    public Fragment createMainFragment()
    {
        Podcast podcast = getIntent().getParcelableExtra("podcast");
        if (podcast == null)
        {
            DebugLogger.error("PodcastGuru", "PodcastSettingsActivity started with no podcast");
            // Without a podcast this logs an error and returns null instead of a fragment.
            return null;
        }
        return PodcastSettingsFragment.newInstance(podcast);
    }
}
