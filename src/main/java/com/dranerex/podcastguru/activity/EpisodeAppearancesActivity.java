/*
 * Opens the episode appearances screen for a podcast and one credit entry. createIntent stores the
 * podcast after it goes through PodcastHelper, along with the entry, and createMainFragment needs
 * both.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentEpisodeListBaseActivity;
import com.dranerex.podcastguru.fragment.EpisodeAppearancesFragment;
import com.dranerex.podcastguru.model.Podcast;

import unnamed.DebugLogger;
import unnamed.PodcastHelper;
import unnamed.PodcastPersonEntry;

public class EpisodeAppearancesActivity extends SingleFragmentEpisodeListBaseActivity {

    @Override
    public Fragment createMainFragment() {
        Podcast podcast = getIntent().getParcelableExtra("KEY_PODCAST");
        PodcastPersonEntry ppe = (PodcastPersonEntry) getIntent().getSerializableExtra("KEY_PODCAST_CREDIT");
        // If either extra is missing, an error is logged and null is returned as the fragment.
        if (podcast == null || ppe == null) {
            DebugLogger.error("PodcastGuru", "EpisodeAppearancesActivity started without a podcast or podcast credit");
            return null;
        } else {
            return EpisodeAppearancesFragment.newInstance(podcast, ppe);
        }

    }

    public static Intent createIntent(Context c, Podcast podcast, PodcastPersonEntry credit) {
        podcast = PodcastHelper.trimPodcastCopy(podcast);
        // The credit entry goes in unchanged as a Serializable extra; only the podcast passes
        // through PodcastHelper first.
        return new Intent(c, EpisodeAppearancesActivity.class)
                .putExtra("KEY_PODCAST", podcast)
                .putExtra("KEY_PODCAST_CREDIT", credit);
    }
}
