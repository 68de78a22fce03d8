/*
 * Shows reviews for either an episode or a podcast, chosen by which parcelable extra the intent
 * holds. The two factory methods put in trimmed copies of the model under separate keys, and the
 * title and fragment both give the episode extra priority.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.ReviewListFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import unnamed.PodcastHelper;

public class ReviewListActivity extends SingleFragmentMiniPlayerBaseActivity {

    private static final String KEY_PODCAST = "KEY_PODCAST";
    private static final String KEY_EPISODE = "KEY_EPISODE";

    public static Intent createPodcastIntent(Context context, Podcast podcast) {
        return new Intent(context, ReviewListActivity.class)
                .putExtra(KEY_PODCAST, PodcastHelper.trimPodcastCopy(podcast));
    }

    public static Intent createEpisodeIntent(Context context, Episode episode) {
        return new Intent(context, ReviewListActivity.class)
                .putExtra(KEY_EPISODE, PodcastHelper.copyTrimmedFeedItem(episode));
    }

    @Override
    public String getActionBarTitle() {
        Episode episode = (Episode) getIntent().getParcelableExtra(KEY_EPISODE);
        Podcast podcast = (Podcast) getIntent().getParcelableExtra(KEY_PODCAST);
        // An episode title wins only when it is non-empty; for example, an episode with an empty
        // title falls back to the podcast owner.
        if (episode != null && !TextUtils.isEmpty(episode.getTitle())) {
            return episode.getTitle();
        }
        return (podcast != null)
                ? podcast.getOwner()
                : "";
    }

    @Override
    public Fragment createMainFragment() {
        Episode episode = (Episode) getIntent().getParcelableExtra(KEY_EPISODE);
        // The episode key is checked first, so an intent with both extras shows episode reviews.
        return (episode != null)
                ? ReviewListFragment.newInstanceForEpisode(episode)
                : ReviewListFragment.newInstanceForPodcast((Podcast) getIntent().getParcelableExtra(KEY_PODCAST));
    }
}
