/*
 * Shows the boost screen for an episode as a closable sheet with a light toolbar. createIntent
 * stores trimmed copies of the podcast and feed item, along with the value split, the live value
 * and the streaming flag, and createMainFragment reads them back under the same keys.
 */
package com.dranerex.podcastguru.activity.v4v;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.v4v.BoostFragment;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.model.LivePodcastValue;

import unnamed.PodcastHelper;

public class BoostActivity extends SingleFragmentBaseActivity
{
    public static Intent createIntent(Context context,
                                      Podcast podcast,
                                      FeedItem feedItem,
                                      ValueTimeSplit valueSplit,
                                      LivePodcastValue livePodcastValue,
                                      boolean isStreamingMode
    )
    {

        // These keys must match the ones read in createMainFragment; a mismatched key yields null,
        // or false for the streaming flag.
        return new Intent(context, BoostActivity.class)
                .putExtra("KEY_PODCAST", PodcastHelper.trimPodcastCopy(podcast))
                .putExtra("KEY_FEED_ITEM", PodcastHelper.copyTrimmedFeedItem(feedItem))
                .putExtra("KEY_VALUE_TIME_SPLIT", valueSplit)
                .putExtra("KEY_LIVE_PODCAST_VALUE", livePodcastValue)
                .putExtra("KEY_STREAMING_MODE", isStreamingMode);
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_single_fragment_light_toolbar;
    }

    @Override
    public Fragment createMainFragment()
    {
        return BoostFragment.newInstance(
                getIntent().getParcelableExtra("KEY_PODCAST"),
                getIntent().getParcelableExtra("KEY_FEED_ITEM"),
                getIntent().getParcelableExtra("KEY_VALUE_TIME_SPLIT"),
                getIntent().getParcelableExtra("KEY_LIVE_PODCAST_VALUE"),
                getIntent().getBooleanExtra("KEY_STREAMING_MODE", false));
    }

    @Override
    public void goBack()
    {
        dismissFragment();
    }

    private void dismissFragment()
    {
        // The boost fragment's confirmBack handles the back action; the activity finishes itself
        // only when it hosts some other fragment.
        if (mainFragment instanceof BoostFragment)
        {
            ((BoostFragment) mainFragment).confirmBack();
        }
        else
        {
            finish();
            // This runs right after finish so the screen closes with the hold and slide-out-bottom
            // pair instead of the default transition.
            overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the close app bar icon
        ActionBar actionBar = getSupportActionBar();
        // This relies on super.onCreate having set up an action bar, because the action bar is
        // dereferenced without a null check.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24);
        actionBar.setHomeActionContentDescription(R.string.close);

    }
}
