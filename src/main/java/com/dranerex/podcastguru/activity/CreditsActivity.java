/*
 * Shows credits for an episode or a podcast, whichever was put in the intent.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.CreditsFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import unnamed.PodcastHelper;

public class CreditsActivity extends SingleFragmentMiniPlayerBaseActivity {


    @Override
    public Fragment createMainFragment() {
        Episode episode = getIntent().getParcelableExtra("KEY_EPISODE");
        // An episode extra wins; otherwise the podcast extra is used, and that may be null if
        // neither was set. No error is logged here for a missing item.
        return episode != null
                ? CreditsFragment.newInstanceForEpisode(episode)
                : CreditsFragment.newInstanceForPodcast((Podcast)getIntent().getParcelableExtra("KEY_PODCAST"));
    }

    public static Intent createIntentForPodcast(Context c, Podcast podcast) {
        podcast = PodcastHelper.trimPodcastCopy(podcast);
        return new Intent(c, CreditsActivity.class).putExtra("KEY_PODCAST", podcast);
    }


    public static Intent createIntentForEpisode(Context c, Episode episode) {
        // The cast is needed because copyTrimmedFeedItem returns a type wider than Episode.
        Episode episodeCopy = (Episode) PodcastHelper.copyTrimmedFeedItem(episode);
        return new Intent(c, CreditsActivity.class).putExtra("KEY_EPISODE", episodeCopy);
    }
}
