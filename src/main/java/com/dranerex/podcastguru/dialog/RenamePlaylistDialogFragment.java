/*
 * Shows a name field and passes the trimmed, capitalized name to the parent fragment's
 * RenameListener on OK. The positive button gets a null handler that is replaced in onShow,
 * because AlertDialog's default handling would dismiss on every click; the replacement keeps the
 * dialog open with an error when the name is empty.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

import org.apache.commons.lang3.StringUtils;

public class RenamePlaylistDialogFragment extends DialogFragment {

    public interface RenameListener {
        void onPlaylistRenamed(String newName);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setView(R.layout.dialog_set_playlist_name)
                .setTitle(R.string.rename)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button exists only once the dialog is shown, which is why it is wired inside
                // the OnShowListener.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RenameListener listener;
                        try {
                            // A null parent casts without error, so the rename then dismisses
                            // without notifying anyone; a parent of the wrong type throws at click
                            // time.
                            listener = (RenameListener) getParentFragment();
                        } catch (ClassCastException e) {
                            throw new ClassCastException("Calling fragment must implement RenamePLaylistListener interface");
                        }

                        EditText et = (EditText) ((AlertDialog) dialogInterface).findViewById(R.id.playlist_name_et);
                        // Whitespace is trimmed and the first letter upper-cased, so "  road trip
                        // " becomes "Road trip" and whitespace-only input becomes empty.
                        String newName = StringUtils.capitalize(et.getText().toString().trim());
                        if (!newName.isEmpty()) {
                            if (listener != null) {
                                listener.onPlaylistRenamed(newName);
                            }

                            dismiss();
                        } else {
                            // Shows the error on the field and leaves the dialog open for another
                            // try.
                            et.setError(RenamePlaylistDialogFragment.this.getString(R.string.playlist_name_cant_be_empty));
                        }
                    }
                });
            }
        });

        return dialog;
    }
}
