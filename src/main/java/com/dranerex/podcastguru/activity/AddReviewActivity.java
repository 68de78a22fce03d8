/*
 * Hosts the review form for either an episode or a podcast, chosen from intent extras, with a
 * close icon and a custom exit animation. The two factories store the item after it goes through
 * PodcastHelper, along with the rating, and createMainFragment reads them back, preferring the
 * episode when both are present. When the main fragment is the review form, back presses go to its
 * own handleBack.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.AddReviewFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import unnamed.PodcastHelper;

public class AddReviewActivity extends SingleFragmentBaseActivity {
    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with the hold and slide_out_bottom animations.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }

    @Override
    public Fragment createMainFragment() {
        Podcast podcast = getIntent().getParcelableExtra("KEY_PODCAST");
        Episode episode = getIntent().getParcelableExtra("KEY_EPISODE");
        // -1 marks a missing rating and is passed on to the fragment unchanged.
        int rating = getIntent().getIntExtra("KEY_RATING", -1);
        if (episode != null) {
            return AddReviewFragment.newInstanceForEpisode(episode, rating);
        } else {
            // Without an episode, the podcast extra is used even when it is null.
            return AddReviewFragment.newInstanceForPodcast(podcast, rating);
        }
    }

    @Override
    public void goBack() {
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replace the Back icon with a close icon.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24);
        actionBar.setHomeActionContentDescription(R.string.close);
    }

    private void handleBack() {
        // Any other main fragment, including a null one, makes the activity finish at once.
        if (mainFragment instanceof AddReviewFragment) {
            ((AddReviewFragment) mainFragment).handleBack();
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_single_fragment_light_toolbar;
    }

    public static Intent createIntentForPodcast(Context c, Podcast podcast, int rating) {
        // The podcast goes through PodcastHelper before it is put in the intent, and the rating is
        // stored as an int extra under KEY_RATING.
        podcast = PodcastHelper.trimPodcastCopy(podcast);
        return new Intent(c, AddReviewActivity.class).putExtra("KEY_PODCAST", podcast)
                .putExtra("KEY_RATING", rating);
    }

    public static Intent createIntentForEpisode(Context c, Episode episode, int rating) {
        episode = (Episode) PodcastHelper.copyTrimmedFeedItem(episode);
        return new Intent(c, AddReviewActivity.class).putExtra("KEY_EPISODE", episode)
                .putExtra("KEY_RATING", rating);
    }
}
