/*
 * Shows a warning that background data is disabled, with two buttons. Fix opens the system screen
 * for ignoring background data restrictions, aimed at this app's package. Ignore stores a
 * dismissed flag in the podcast settings.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

import unnamed.AppComponents;

public class WarnBackgroundDataDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.background_data_disabled)
                .setMessage(R.string.background_data_disabled_msg)
                .setPositiveButton(R.string.fix, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                        // The package is written as a literal string, not read from the context.
                        Uri uri = Uri.parse("package:com.dranerex.podcastguru");
                        intent.setData(uri);

                        // The settings screen is opened with request code 0.
                        startActivityForResult(intent, 0);
                    }
                })
                .setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets the background-data warning dismissed flag to true in the settings
                        // obtained through AppComponents.
                        AppComponents.getInstance().getPodcastSettings(requireContext()).setBackgroundDataWarningDismissed(true);
                    }
                })
                .create();
    }
}
