/*
 * Shows a username and password dialog and hands the entered values to the parent fragment when it
 * implements ImportPodcastPresenter.AuthListener. Both buttons get their own click handlers once
 * the dialog is shown. As a result OK leaves closing to the listener, which receives the dialog
 * itself, while cancel notifies the listener and then dismisses.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

import unnamed.ImportPodcastPresenter;

public class AuthCredentialsDialogFragment extends DialogFragment {

    /**
     * Looked up on each click rather than stored; returns null when there is no parent fragment or
     * it does not implement the listener, and an OK click then does nothing.
     */
    private ImportPodcastPresenter.AuthListener findCallback() {
        if (getParentFragment() instanceof ImportPodcastPresenter.AuthListener) {
            return (ImportPodcastPresenter.AuthListener) getParentFragment();
        }

        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The positive button has no listener here because the one set in onShow takes over; the
        // negative listener applies only until onShow replaces that button's click handler too.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity()).setView(R.layout.dialog_enter_credentials)
                .setTitle(R.string.login_required)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        AuthCredentialsDialogFragment.this.dismiss();
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                View b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                View cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText usernameText = ((AlertDialog) dialogInterface).findViewById(R.id.auth_user);
                        EditText passwordText = ((AlertDialog) dialogInterface).findViewById(R.id.auth_pass);

                        ImportPodcastPresenter.AuthListener callback = findCallback();
                        if (callback != null) {
                            // The username is trimmed, but the password is passed exactly as
                            // typed.
                            String username = usernameText.getText().toString().trim();
                            String password = passwordText.getText().toString();
                            callback.onCredentials(dialog, username, password);
                        }
                    }
                });

                // Cancel tells the listener first and then dismisses, so the dialog closes even
                // when there is no listener.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImportPodcastPresenter.AuthListener callback = findCallback();
                        if (callback != null) {
                            callback.onCancel();
                        }
                        dialogInterface.dismiss();
                    }
                });
            }
        });

        return dialog;
    }
}
