/*
 * onCreate creates the main fragment on a fresh start and looks it up by the tag main after
 * recreation, finishing the activity if the subclass returns none. The toolbar's navigation button
 * then goes through the back dispatcher.
 */
package com.dranerex.podcastguru.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import unnamed.DebugLogger;

/**
 * Base class for activities that show one main fragment in the fragment container.
 */
public abstract class SingleFragmentBaseActivity extends BaseActivity {

    public Fragment mainFragment;
    public Toolbar toolbar;

    /**
     * Called only on a fresh start; returning null finishes the activity.
     */
    public abstract Fragment createMainFragment();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    /**
     * Override to return a value to set the action bar title, null to leave unchanged.
     */
    public String getActionBarTitle() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager has already restored the fragment, so no second
        // one is added.
        if (savedInstanceState == null) {
            mainFragment = createMainFragment();

            if (mainFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, mainFragment, "main")
                        .commit();
            } else {
                DebugLogger.error("PodcastGuru", "Finishing the activity, main fragment is null " + getClass().getSimpleName());
                finish();
                // Returns so a finishing activity skips the toolbar setup.
                return;
            }
        } else {
            // Must use the same tag as the add above; the result is null if no fragment was
            // restored.
            mainFragment = getSupportFragmentManager().findFragmentByTag("main");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null) {
            // Navigation clicks run goBack rather than finish, so enabled back callbacks still get
            // the press.
            toolbar.setNavigationOnClickListener(v -> SingleFragmentBaseActivity.this.goBack());
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            String title = getActionBarTitle();
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public void goBack() {
        // Dispatches like a system back press: enabled callbacks run newest first, and if there
        // are none the activity finishes.
        this.getOnBackPressedDispatcher().onBackPressed();
    }
}
