package com.dranerex.podcastguru.activity.tools;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.BaseActivity;

/**
 * Screen hosting the episodes cache purge tool; its content comes from the layout returned by
 * getLayoutResId.
 */
public class PurgeEpisodesCacheActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_purge_episodes_cache;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must run before getSupportActionBar so the title and up arrow below are applied to this
        // toolbar.
        setSupportActionBar(toolbar);

        // Handle toolbar's back arrow for navigation
        if (toolbar != null) {
            // Routes the toolbar's up arrow through onBackPressed, so it acts like the system back
            // key.
            toolbar.setNavigationOnClickListener(this::navigateBack);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setTitle(R.string.purge_episodes_cache);
        }
    }

    /**
     * Handles back navigation when user clicks the navigation button in the toolbar
     */
    private void navigateBack(View v) {
        onBackPressed();
    }
}
