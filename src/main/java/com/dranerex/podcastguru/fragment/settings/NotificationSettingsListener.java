package com.dranerex.podcastguru.fragment.settings;

import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import unnamed.ConfirmationListener;

/**
 * Confirm handler for the dialog shown when notification permission is denied: confirm opens
 * this app's notification settings page; cancel does nothing. Used by PodcastSettingsFragment and
 * SettingsFragment.
 */
public class NotificationSettingsListener implements ConfirmationListener {
    private final Fragment fragment;

    public NotificationSettingsListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        // Do nothing if the user presses cancel
    }

    @Override
    public void onConfirm() {
        // Opens the system notification settings page for this app's package.
        Intent settingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, fragment.getActivity().getPackageName());
        fragment.startActivity(settingsIntent);
    }
}
