/*
 * Shows an indeterminate progress dialog whose title, message, dialog id and cancellability come
 * from the argument bundle built in newInstance. onCreateDialog reads those arguments and stores
 * the id in a field, which onCancel later passes to the callback. The callback is looked up at
 * call time: a parent fragment implementing ProgressDialogFragmentCallback wins, otherwise the
 * hosting activity is used, and otherwise no callback is made.
 */
package com.dranerex.kitchensink.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import unnamed.ProgressDialogFragmentCallback;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * titleId and msgId are string resource ids; they are resolved when the dialog is created, not
     * here.
     */
    public static ProgressDialogFragment newInstance(String dialogId,
                                                     int titleId, int msgId, boolean cancellable) {
        Bundle args = new Bundle();
        args.putString("dialogId", dialogId);
        args.putInt("titleId", titleId);
        args.putInt("messageId", msgId);
        args.putBoolean("isCancellable", cancellable);
        ProgressDialogFragment pdf = new ProgressDialogFragment();
        pdf.setArguments(args);
        return pdf;
    }

    /**
     * Set only in onCreateDialog and null until then, so the id that onCancel reports depends on
     * the dialog having been created.
     */
    public String dialogId;

    public final ProgressDialogFragmentCallback getCallback() {
        // prefer parent fragments over the direct activity parent
        Fragment parent = getParentFragment();
        if (parent instanceof ProgressDialogFragmentCallback) {
            return ((ProgressDialogFragmentCallback) parent);
        }
        // support direct activity callback
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressDialogFragmentCallback) {
            return ((ProgressDialogFragmentCallback) activity);
        }

        return null;
    }

    /**
     * Runs when the user cancels the dialog, which can only happen when it was created as
     * cancellable.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ProgressDialogFragmentCallback pdf_cb = getCallback();
        if (null != pdf_cb) {
            pdf_cb.onProgressDialogCancelled(dialogId);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        dialogId = arguments.getString("dialogId");
        progressDialog.setTitle(arguments.getInt("titleId"));
        // setMessage takes a CharSequence, so the resource id is first resolved to text with
        // getString, while setTitle accepts the id directly.
        progressDialog.setMessage(getString(arguments.getInt("messageId")));
        progressDialog.setIndeterminate(true);

        boolean cancellable = arguments.getBoolean("isCancellable");
        progressDialog.setCancelable(cancellable);
        // DialogFragment applies its own cancelable flag to its dialog, so the fragment and the
        // dialog are both set to keep them in step.
        setCancelable(cancellable);
        return progressDialog;
    }
}
