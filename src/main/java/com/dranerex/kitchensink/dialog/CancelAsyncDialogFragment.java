/*
 * Shows a cancelable, indeterminate progress dialog whose id, title and message come from the
 * fragment arguments, and reports cancellation. onCreateDialog reads the id into the dialogId
 * field, and onCancel passes that id to the parent fragment or, failing that, the host activity,
 * whichever implements CancelListener.
 */
package com.dranerex.kitchensink.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import unnamed.CancelListener;

public class CancelAsyncDialogFragment extends DialogFragment {
    /**
     * Title and message are passed as string resource ids, not text, and are resolved only when
     * the dialog is built.
     */
    public static CancelAsyncDialogFragment newInstance(String dialogId, int titleId, int messageId) {
        Bundle args = new Bundle();
        args.putString("dialogId", dialogId);
        args.putInt("titleId", titleId);
        args.putInt("messageId", messageId);
        CancelAsyncDialogFragment fragment = new CancelAsyncDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set only in onCreateDialog, so it stays null until the dialog has been created.
     */
    public String dialogId;

    /**
     * The parent fragment is checked before the activity; with neither implementing the listener
     * it returns null and onCancel reports nothing.
     */
    public final CancelListener findCancelListener() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof CancelListener) {
            return (CancelListener) fragment;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof CancelListener) {
            return (CancelListener) activity;
        }
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        CancelListener listener = findCancelListener();
        if (listener != null) {
            listener.onCancelled(dialogId);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialogId = args.getString("dialogId");
        // setTitle accepts the resource id directly, while the message is first resolved to text
        // with getString.
        dialog.setTitle(args.getInt("titleId"));
        dialog.setMessage(getString(args.getInt("messageId")));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);

        setCancelable(true);

        return dialog;
    }
}
