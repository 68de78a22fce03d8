/*
 * Guards the per-podcast auto-download switch. Turning it on while the downloader's global mode is
 * AutoDownloadMode.DISABLED is refused, and a dialog offers to open DataSettingsActivity. Any
 * other change is written through the fragment's downloader under the fragment's podcast id.
 */
package com.dranerex.podcastguru.fragment.settings;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.settings.DataSettingsActivity;

import unnamed.AutoDownloadMode;

public class AutoDownloadChangeListener implements Preference.OnPreferenceChangeListener {
    private final PodcastSettingsFragment fragment;

    public AutoDownloadChangeListener(PodcastSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        // newValue is cast straight to Boolean, so this listener suits only a two-state switch
        // preference.
        boolean autoDownloadEnabled = (Boolean) newValue;

        // Show an alert if auto-downloads have not been enabled globally.
        if (autoDownloadEnabled && fragment.getDownloader().getDownloadSettings() ==
                AutoDownloadMode.DISABLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
            builder.setMessage(R.string.AUTO_DOWNLOADS_DISABLED);
            builder.setPositiveButton(R.string.open_settings, (dialog, which) -> {
                dialog.dismiss();
                Intent intent = new Intent(fragment.requireContext(), DataSettingsActivity.class);
                fragment.startActivity(intent);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();
            // Returning false rejects the change, so the switch stays off and nothing is stored,
            // whichever dialog button the user presses.
            return false;
        }

        // Turning the switch off is never blocked, whatever the global mode is.
        fragment.getDownloader().setAutoDownloadEnabledForPodcast(fragment.getPodcastId(), autoDownloadEnabled);
        return true;
    }
}
