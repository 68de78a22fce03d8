/*
 * Opens the tag editor for one podcast, passed as a parcelable extra under EXTRA_PODCAST.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.EditPodcastTagsFragment;
import com.dranerex.podcastguru.model.Podcast;

import unnamed.DebugLogger;
import unnamed.PodcastHelper;

public class EditPodcastTagsActivity extends SingleFragmentBaseActivity {
    public static String EXTRA_PODCAST = "podcast";

    @Override
    public String getActionBarTitle() {
        Podcast p = getIntent().getParcelableExtra(EXTRA_PODCAST);
        // The title shows the podcast's owner, or empty text when no podcast was passed.
        return p != null ? p.getOwner() : "";
    }

    @Override
    public Fragment createMainFragment() {
        Podcast podcast = getIntent().getParcelableExtra(EXTRA_PODCAST);
        // A missing podcast is logged, and null is returned as the fragment.
        if (podcast == null) {
            DebugLogger.error("PodcastGuru", "EditPodcastTagsActivity started without a podcast");
            return null;
        }

        return EditPodcastTagsFragment.newInstance(podcast);
    }

    public static Intent createIntent(Context c, Podcast podcast) {
        // The extra holds whatever trimPodcastCopy returns, and getActionBarTitle and
        // createMainFragment read back the same key.
        podcast = PodcastHelper.trimPodcastCopy(podcast);
        return new Intent(c, EditPodcastTagsActivity.class).putExtra(EXTRA_PODCAST, podcast);
    }
}
