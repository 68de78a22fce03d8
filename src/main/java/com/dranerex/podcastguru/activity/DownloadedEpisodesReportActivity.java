/*
 * Hosts the downloaded episodes report screen; it only sets up the toolbar, with the report title
 * and an up arrow that acts as back.
 */
package com.dranerex.podcastguru.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.BaseActivity;

public class DownloadedEpisodesReportActivity extends BaseActivity {

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_downloaded_episodes_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The listener is attached only when the layout has a toolbar, and the action bar below is
        // null-checked the same way.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.downloaded_episodes_report);
        }
    }

}
