/*
 * Gives the notification-settings alert dialog its button actions. Choosing to open settings sends
 * the user to the system notification settings page for this app. Cancelling does nothing.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Intent;
import android.provider.Settings;

import dialogs.DialogCallback;

class NotificationSettingsCallback implements DialogCallback {
    final PodcastSettingsFragment fragment;

    NotificationSettingsCallback(PodcastSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpenSettings() {
        // NEW_TASK lets the settings screen open as its own task, and the package extra tells that
        // screen which app's notification page to show.
        Intent intent = new Intent(
                Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, fragment.Y0().getPackageName());
        fragment.startActivity(intent);
    }

    @Override
    public void onCancel() {
    }
}
