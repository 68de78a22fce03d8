/*
 * Radio-group listener for the download manager screen. The checked button decides between
 * automatic and custom mode, which is stored in the user settings. It then hides or shows the
 * custom-settings link and refreshes the fragment's summary.
 */
package com.dranerex.podcastguru.fragment.dlmanager;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranerex.podcastguru.R;

import unnamed.Subscriptions;

// Switches between automatic and custom download settings.
public class AutoModeListener implements RadioGroup.OnCheckedChangeListener {

    public final DLManagerConfigurationFragment fragment;
    public final TextView customSettingsTxt;

    public AutoModeListener(DLManagerConfigurationFragment fragment, TextView customSettingsTxt) {
        this.fragment = fragment;
        this.customSettingsTxt = customSettingsTxt;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the automatic button counts as custom mode, including the -1 that a
        // cleared group reports.
        boolean auto = checkedId == R.id.rb_automatic;
        customSettingsTxt.setVisibility(auto ? View.GONE : View.VISIBLE);
        fragment.getUserSettings().setDownloadManagerAutomatic(auto);
        if (auto) {
            // Refresh the summary once the automatic settings have been applied.
            Subscriptions.observeOnce(fragment.getUserSettings().resetDownloadSettings(), fragment,
                    result -> fragment.updateSummary());
        } else {
            // Custom mode leaves the stored values untouched here, so the summary can be redrawn
            // at once.
            fragment.updateSummary();
        }
    }
}
