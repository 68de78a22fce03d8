/*
 * Reports how many podcasts an OPML import added. newInstance stores the count in the fragment
 * arguments, onCreate reads it back into amountAdded, and onCreateDialog, which the fragment
 * lifecycle calls after onCreate, turns it into a pluralized message for the alert.
 */
package com.dranerex.podcastguru.opml;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dranerex.podcastguru.R;

import unnamed.FailureUtilsKt;
import unnamed.NullChecks;

public class ImportSuccessDialog extends DialogFragment {

    private static final String KEY_AMOUNT_PODCASTS_ADDED = "KEY_AMOUNT_PODCASTS_ADDED";
    public int amountAdded;

    public static ImportSuccessDialog newInstance(int amountAdded) {
        ImportSuccessDialog dialog = new ImportSuccessDialog();

        // Passing the count through arguments rather than a field set at construction lets it
        // survive when the system recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_AMOUNT_PODCASTS_ADDED, amountAdded);
        dialog.setArguments(arguments);

        return dialog;
    }

    public final String getSuccessMessage() {
        Resources resources = getResources();
        // The count both selects the plural form and fills its placeholder, e.g. 3 picks the form
        // for 3 and yields a text containing 3, which is then inserted into the dialog message.
        String amount = resources.getQuantityString(R.plurals.n_podcasts, amountAdded, amountAdded);
        return resources.getString(R.string.opml_import_success_dialog_message, amount);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        NullChecks.checkNotNull(arguments);

        // A missing key yields -1, so any negative value is treated as absent and fails.
        amountAdded = arguments.getInt(KEY_AMOUNT_PODCASTS_ADDED, -1);
        if (amountAdded < 0) {
            FailureUtilsKt.fail("no amount of added podcasts given");
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        NullChecks.checkNotNull(activity);

        return new AlertDialog.Builder(activity)
                       .setIcon(R.drawable.ic_check_white_24dp)
                       .setTitle(R.string.opml_import_success_dialog_title)
                       .setPositiveButton(R.string.opml_import_success_dialog_ok, null)
                       .setMessage(getSuccessMessage())
                       .create();
    }
}
