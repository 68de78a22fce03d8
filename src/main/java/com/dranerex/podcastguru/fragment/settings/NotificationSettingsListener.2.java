package com.dranerex.podcastguru.fragment.settings;

import android.content.Intent;
import android.provider.Settings;

import unnamed.ConfirmationListener;

/**
 * Confirm opens this app's notification settings page; cancel does nothing.
 */
public class NotificationSettingsListener implements ConfirmationListener {
    private final SettingsFragment fragment;

    public NotificationSettingsListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        // NEW_TASK starts the settings screen in its own task; the extra names this app's package.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Settings.EXTRA_APP_PACKAGE, fragment.getActivity().getPackageName());
        fragment.startActivity(intent);
    }

    @Override
    public void onCancel() {
    }
}
