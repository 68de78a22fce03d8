/*
 * Hosts one main fragment, which the subclass builds in createMainFragment, and sets up the
 * toolbar as an action bar with up navigation. On a fresh start the fragment is added under the
 * tag "main". After recreation the fragment manager restores it and the same tag is used to look
 * it up, so both branches must use the same tag. The main fragment also serves as the mini player
 * fragment. getActionBarTitle is a hook that subclasses override to set a title.
 */
package com.dranerex.podcastguru.activity.base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import unnamed.DebugLogger;

/**
 * A base class for activities which have a single fragment and a mini player.
 */
public abstract class SingleFragmentMiniPlayerBaseActivity extends MiniPlayerBaseActivity {
    public Fragment mainFragment;
    public Toolbar toolbar;

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.activity_single_fragment_with_mini;
    }

    @Override
    public int getPrimaryMiniPlayerId() {
        return R.id.mini_player_container;
    }

    @Override
    public int getSecondaryMiniPlayerId() {
        return R.id.cast_mini_player_container;
    }

    @Override
    public int getMiniPlayerViewId() {
        return R.id.mini_player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add only on a fresh start; on recreation the fragment manager has already restored the
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            mainFragment = createMainFragment();

            // A subclass returns null when it cannot build its fragment, for example when an extra
            // is missing, and the activity then finishes before any toolbar setup.
            if (mainFragment == null) {
                DebugLogger.error("PodcastGuru", "Finishing the activity, main fragment is null " + getClass().getSimpleName());
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mainFragment, "main").commit();
        } else {
            // Yields null if no fragment with this tag was restored.
            mainFragment = getSupportFragmentManager().findFragmentByTag("main");
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar is found by id, so a layout without one skips the navigation listener.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(view -> navigateUp());
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // A null title leaves the action bar's existing title in place.
            String title = getActionBarTitle();
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Sends the toolbar's up arrow through the back dispatcher, so registered back callbacks
     * handle it like a system back press.
     */
    public void navigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public Fragment getMiniPlayerFragment() {
        return mainFragment;
    }

    /**
     * Defaults to null, which keeps the existing title; subclasses override this to supply one.
     */
    public @Nullable String getActionBarTitle() {
        return null;
    }

    public abstract Fragment createMainFragment();
}
