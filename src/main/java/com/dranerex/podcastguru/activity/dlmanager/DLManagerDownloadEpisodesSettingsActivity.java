/*
 * Opens the download manager's podcast selection settings, giving DLSettingsBaseActivity its
 * toolbar title and fragment through two overrides.
 */
package com.dranerex.podcastguru.activity.dlmanager;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.dlmanager.DLManagerDownloadEpisodesSettingsFragment;

public class DLManagerDownloadEpisodesSettingsActivity extends DLSettingsBaseActivity {
    @Override
    protected String getToolbarTitle() {
        return getString(R.string.prefs_adm_select_podcasts);
    }

    @Override
    protected Fragment createFragment() {
        // Builds a new fragment on each call, and keeps no reference to it.
        return new DLManagerDownloadEpisodesSettingsFragment();
    }
}
