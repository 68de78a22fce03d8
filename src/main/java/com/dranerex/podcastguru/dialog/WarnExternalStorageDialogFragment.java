/*
 * Asks the user to confirm using external storage. Continue calls back to the listener the caller
 * supplied, if one was set; Cancel only closes the dialog. The listener lives in a plain field, so
 * the caller must attach it before the dialog is shown.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

public class WarnExternalStorageDialogFragment extends DialogFragment {
    /**
     * May be null, in which case Continue just closes the dialog.
     */
    public ExternalStorageListener listener;

    /**
     * The listener is not stored in the arguments bundle, so a fragment the system recreates
     * starts without one.
     */
    public void setListener(ExternalStorageListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.prefs_warn_external_title)
                .setMessage(R.string.prefs_warn_external_msg)
                .setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onContinue();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Left empty: the only effect of Cancel is the dismissal AlertDialog performs
                    // on any button press.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }

    /**
     * Called only from the Continue button.
     */
    public interface ExternalStorageListener {
        void onContinue();
    }
}
