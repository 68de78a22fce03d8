/*
 * Confirmation callback that, on accept, opens the system app-details settings screen for the
 * hosting activity's package in a new task, and does nothing on cancel. The fragment must still be
 * attached when onConfirm runs, because it supplies both the package name and startActivity.
 */
package com.dranerex.podcastguru.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import unnamed.ConfirmationListener;

public class AppDetailsSettingsListener implements ConfirmationListener {
    private final SettingsFragment fragment;

    public AppDetailsSettingsListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        fragment.startActivity(intent);
    }

    @Override
    public void onCancel() {
    }
}
