/*
 * Shows a warning that background usage is disabled. Fix opens the system application-details
 * screen for this app, and Ignore stores a dismissed flag in the podcast settings. Both actions
 * run from the dialog's button listeners, so nothing is saved until the user presses a button.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

import unnamed.AppComponents;

public class WarnBackgroundRestrictedDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.background_usage_disabled)
                .setMessage(R.string.background_usage_disabled_msg)
                .setPositiveButton(R.string.fix, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity returns null once the fragment is detached; in that case the
                        // button does nothing.
                        Context ctx = getActivity();
                        if (ctx == null) {
                            return;
                        }
                        // Uri.fromParts builds a "package:" URI from the context's own package
                        // name, which is the form the application-details screen expects.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", ctx.getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets the background-restricted warning dismissed flag to true in the
                        // settings obtained through AppComponents.
                        AppComponents.getInstance().getPodcastSettings(requireContext()).setBackgroundRestrictedWarningDismissed(true);
                    }
                })
                .create();
    }
}
