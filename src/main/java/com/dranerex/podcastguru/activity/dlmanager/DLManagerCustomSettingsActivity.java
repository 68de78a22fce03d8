/*
 * Opens the download manager's custom settings screen, giving DLSettingsBaseActivity its toolbar
 * title and fragment through two overrides.
 */
package com.dranerex.podcastguru.activity.dlmanager;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.dlmanager.DLManagerCustomSettingsFragment;

public class DLManagerCustomSettingsActivity extends DLSettingsBaseActivity {
    @Override
    protected String getToolbarTitle() {
        return getString(R.string.custom_settings);
    }

    @Override
    protected Fragment createFragment() {
        // Builds a new fragment on each call, and keeps no reference to it.
        return new DLManagerCustomSettingsFragment();
    }
}
