/*
 * Shows the settings of one podcast, passed in by createIntent under the "podcast" extra. onCreate
 * makes the toolbar a back-navigating action bar and reads the podcast. It then titles the bar
 * with the podcast and hosts a PodcastSettingsFragment for it. Without the extra the activity logs
 * a warning and finishes.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.BaseActivity;
import com.dranerex.podcastguru.fragment.PodcastSettingsFragment;
import com.dranerex.podcastguru.model.Podcast;

import yi.Logger;

public class PodcastSettingsActivity extends BaseActivity {
    public static Intent createIntent(Context context, Podcast podcast) {
        // The key must match the one read back with getParcelableExtra in onCreate.
        return new Intent(context, PodcastSettingsActivity.class).putExtra("podcast", podcast);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_podcast_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        Podcast podcast = getIntent().getParcelableExtra("podcast");
        // Checked before the action bar and fragment are set up, so a missing extra finishes the
        // activity without adding the fragment.
        if (podcast == null) {
            Logger.warn("PodcastGuru", "PodcastSettingsActivity started with no podcast");
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(podcast.getTitle());
        }

        // replace, not add: after recreation this swaps out the restored fragment in the container
        // instead of stacking a second one on it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_podcast_settings, PodcastSettingsFragment.newInstance(podcast))
                .commit();
    }
}
