/*
 * Opens the settings screen for unfinished episodes, giving DLSettingsBaseActivity its toolbar
 * title and fragment through two overrides.
 */
package com.dranerex.podcastguru.activity.dlmanager;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.dlmanager.DLManagerDeleteUncompletedSettingsFragment;

public class DLManagerDeleteUncompletedSettingsActivity extends DLSettingsBaseActivity {
    @Override
    protected String getToolbarTitle() {
        return getString(R.string.pref_adm_unfinished_episodes);
    }

    @Override
    protected Fragment createFragment() {
        // Builds a new fragment on each call, and keeps no reference to it.
        return new DLManagerDeleteUncompletedSettingsFragment();
    }
}
