/*
 * Shows a fixed confirmation after an OPML export: an alert dialog with a check icon, a title, a
 * message and a single OK button, all built from string resources each time the fragment creates
 * its dialog.
 */
package com.dranerex.podcastguru.opml;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dranerex.podcastguru.R;

import unnamed.NullChecks;

public class ExportSuccessDialog extends DialogFragment {

    public static ExportSuccessDialog newInstance() {
        return new ExportSuccessDialog();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The builder needs the hosting activity as its context, so the dialog can only be built
        // while the fragment is attached.
        NullChecks.checkNotNull(activity);

        return new AlertDialog.Builder(activity)
                       .setIcon(R.drawable.ic_check_white_24dp)
                       .setTitle(R.string.opml_export_success_dialog_title)
                       .setPositiveButton(R.string.opml_export_success_dialog_ok, null)
                       .setMessage(getString(R.string.opml_export_success_dialog_message))
                       .create();
    }
}
