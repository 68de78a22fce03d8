/*
 * Hosts the tools screen on MiniPlayerBaseActivity. Overrides supply the layout and the view ids
 * of the mini player containers. onCreate sets up the toolbar and looks up the ToolsFragment
 * declared in the layout, which getMiniPlayerFragment then returns.
 */
package com.dranerex.podcastguru.activity.tools;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.MiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.tools.ToolsFragment;

public class ToolsActivity extends MiniPlayerBaseActivity {

    /**
     * Assigned only at the end of onCreate, so it is null before then.
     */
    private ToolsFragment toolsFragment;

    /**
     * Makes the toolbar's navigation icon behave like the back button.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public int getSecondaryMiniPlayerId() {
        return R.id.cast_mini_player_container;
    }

    @Override
    public Fragment getMiniPlayerFragment() {
        return toolsFragment;
    }

    @Override
    public int getPrimaryMiniPlayerId() {
        return R.id.mini_player_container;
    }

    @Override
    public int getMiniPlayerViewId() {
        return R.id.mini_player;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tools;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The listener is set after setSupportActionBar, which installs its own navigation
        // listener, so this one replaces it. Null checks here and below keep a layout without a
        // toolbar from crashing.
        if (toolbar != null) toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(R.string.tools);
        }

        // The fragment comes from the layout and is not created here. This is null if the layout
        // lacks that id, and getMiniPlayerFragment then returns null.
        toolsFragment = (ToolsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_tools);
    }
}
