package com.dranerex.kitchensink.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import unnamed.ConfirmationDialogFragmentCallback;

/**
 * Dialog fragment that prompts the user for confirmation with a message and OK/Cancel buttons.
 * <p>
 * Callers should request a new instance by calling {@link #newInstance}. Resulting callbacks will
 * be sent to the immediate parent fragment or the activity implementing the
 * {@link ConfirmationDialogFragmentCallback} interface.
 */
public class ConfirmationDialogFragment extends DialogFragment {

    /**
     * Creates a new instance of a confirmation prompt.
     *
     * @param dialogId             Pass to all callbacks to inform recipients which dialog triggered the callback
     * @param titleId              Resource ID of string to show as dialog title
     * @param msgId                Resource ID of string to show as dialog main message contents
     * @param okLabelId            Resource ID of string to use as OK button label
     * @param cancelLabelId        Resource ID of string to use as Cancel button label
     * @param messageTextAppearance Resource ID of text appearance to apply to the dialog message (0 for default)
     */
    public static ConfirmationDialogFragment newInstance(String dialogId, int titleId,
                                                         int msgId, int okLabelId,
                                                         int cancelLabelId, int messageTextAppearance) {
        Bundle args = new Bundle();
        args.putString("dialogId", dialogId);
        args.putInt("titleId", titleId);
        args.putInt("messageId", msgId);
        args.putInt("positiveButtonLabelId", okLabelId);
        args.putInt("negativeButtonLabelId", cancelLabelId);
        args.putInt("messageTextStyleId", messageTextAppearance);
        ConfirmationDialogFragment dialogFragment = new ConfirmationDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public static ConfirmationDialogFragmentCallback callbackOf(ConfirmationDialogFragment frag) {
        return frag.getCallback();
    }

    public final ConfirmationDialogFragmentCallback getCallback() {
        // prefer parent fragments over the direct activity parent
        Fragment parent = getParentFragment();
        if (parent instanceof ConfirmationDialogFragmentCallback) {
            return ((ConfirmationDialogFragmentCallback) parent);
        }
        // support direct activity callback
        FragmentActivity activity = getActivity();
        if (activity instanceof ConfirmationDialogFragmentCallback) {
            return ((ConfirmationDialogFragmentCallback) activity);
        }

        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(arguments.getInt("titleId"));
        builder.setMessage(arguments.getInt("messageId"));
        builder.setPositiveButton(arguments.getInt("positiveButtonLabelId"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmationDialogFragmentCallback confirmDialogFrag = callbackOf(ConfirmationDialogFragment.this);
                if (confirmDialogFrag != null) {
                    confirmDialogFrag.onPositiveClick(arguments.getString("dialogId"));
                }
            }
        });
        builder.setNegativeButton(arguments.getInt("negativeButtonLabelId"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmationDialogFragmentCallback confirmDialogFrag = callbackOf(ConfirmationDialogFragment.this);
                if (confirmDialogFrag != null) {
                    confirmDialogFrag.onNegativeClick(arguments.getString("dialogId"));
                }
            }
        });

        AlertDialog dialog = builder.create();
        final int messageTextStyleId = arguments.getInt("messageTextStyleId", 0);
        if (messageTextStyleId != 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface _dialog) {
                    TextView dialogText = dialog.findViewById(android.R.id.message);
                    if (dialogText != null) {
                        dialogText.setTextAppearance(messageTextStyleId);
                    }
                }
            });
        }
        return dialog;
    }
}
