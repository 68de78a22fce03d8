/*
 * Hosts the connection test screen for one episode. It sets up the toolbar so its up arrow acts as
 * back. It then takes the episode passed in the launching intent and hands it to the connection
 * test fragment declared in its layout, as that fragment's arguments. It throws at startup if the
 * intent carries no episode or the layout holds no such fragment.
 */
package com.dranerex.podcastguru.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.BaseActivity;
import com.dranerex.podcastguru.model.Episode;

public class ConnectionTestActivity extends BaseActivity {

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_connect_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.connection_test);
        }

        Episode episode = (Episode) getIntent().getParcelableExtra("episode");
        if (episode == null) {
            throw new RuntimeException("An episode must be provided to the the ConnectionTestActivity");
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_connection_test);
        if (fragment == null) {
            throw new RuntimeException("Can't find the ConnectionTestFragment");
        }

        Bundle args = new Bundle();
        // This is the same "episode" key the fragment reads back from its arguments before it runs
        // its tests.
        args.putParcelable("episode", episode);
        fragment.setArguments(args);
    }

}
