/*
 * Shows the value segments of an episode as a closable sheet with a light toolbar. createIntent
 * stores trimmed copies of the episode and podcast under "KEY_EPISODE" and "KEY_PODCAST", and
 * createMainFragment reads them back and passes them to the fragment; closing slides the screen
 * out toward the bottom.
 */
package com.dranerex.podcastguru.activity.v4v;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.v4v.V4VSegmentsFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import unnamed.PodcastHelper;

public class V4VSegmentsActivity extends SingleFragmentBaseActivity
{
    public static Intent createIntent(Context context, Podcast podcast, Episode feedItem)
    {
        return new Intent(context, V4VSegmentsActivity.class)
                .putExtra("KEY_EPISODE", PodcastHelper.copyTrimmedFeedItem(feedItem))
                .putExtra("KEY_PODCAST", PodcastHelper.trimPodcastCopy(podcast));
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_single_fragment_light_toolbar;
    }

    @Override
    public void finish()
    {
        // Slide out to the bottom when closing
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        super.finish();
    }

    @Override
    public Fragment createMainFragment()
    {
        Episode episode = getIntent().getParcelableExtra("KEY_EPISODE");
        // Neither extra is checked, so a missing podcast or episode reaches the fragment as null.
        return V4VSegmentsFragment.newInstance(getIntent().getParcelableExtra("KEY_PODCAST"),
                episode);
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
