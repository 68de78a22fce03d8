/*
 * Shows an episode's chapter list with the episode title in the action bar, a close icon and a
 * custom exit animation. createIntent stores the chapters and the episode after it goes through
 * PodcastHelper. createMainFragment needs both and, if either is missing, logs an error and
 * returns null.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.ChaptersFragment;
import com.dranerex.podcastguru.model.Episode;

import java.util.ArrayList;

import unnamed.DebugLogger;
import unnamed.PodcastHelper;

public class ChaptersActivity extends SingleFragmentBaseActivity {

    @Override
    public void finish() {
        // Replaces the default exit transition with the hold and slide_out_bottom animations.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        super.finish();
    }

    @Override
    public String getActionBarTitle() {
        Episode e = (Episode) getIntent().getParcelableExtra("KEY_EPISODE");
        // A missing episode gives an empty title rather than null.
        return e != null ? e.getTitle() : "";
    }

    @Override
    public Fragment createMainFragment() {
        // Chapters arrive as a raw ArrayList Serializable extra, and the element types are not
        // checked here.
        ArrayList chapters = (ArrayList) getIntent().getSerializableExtra("KEY_CHAPTERS");
        Episode episode = getIntent().getParcelableExtra("KEY_EPISODE");
        if (chapters != null && episode != null) {
            return ChaptersFragment.newInstance(chapters, episode);
        } else {
            DebugLogger.error("PodcastGuru", "ChaptersActivity started without chapters or episode");
            // Returns null instead of throwing when an extra is missing.
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replace the Back icon with a close icon.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24);
        actionBar.setHomeActionContentDescription(R.string.close);
    }

    @Override
    public int getLayoutResId() {
        // Swaps in the light-toolbar variant of the single-fragment layout.
        return R.layout.activity_single_fragment_light_toolbar;
    }

    public static Intent createIntent(Context c, ArrayList chapters, Episode episode) {
        // Only the episode goes through PodcastHelper; the chapter list is stored as given.
        episode = (Episode) PodcastHelper.copyTrimmedFeedItem(episode);
        return new Intent(c, ChaptersActivity.class).putExtra("KEY_CHAPTERS", chapters)
                .putExtra("KEY_EPISODE", episode);
    }
}
