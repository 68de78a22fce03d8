/*
 * Asks for a playlist name on behalf of a target fragment that must implement
 * PlaylistUtils.PlaylistCreatedListener. setTargetFragment checks that interface and stores the
 * listener, and onCreate reads it again from the target. The OK button, rewired once the dialog is
 * shown, validates the name, creates the playlist through PlaylistUtils and dismisses.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import org.apache.commons.lang3.StringUtils;

import unnamed.PlaylistUtils;

public class CreatePlaylistDialogFragmentV2 extends DialogFragment {

    public static CreatePlaylistDialogFragmentV2 newInstance(Fragment target) {
        CreatePlaylistDialogFragmentV2 fragment = new CreatePlaylistDialogFragmentV2();
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    private PlaylistUtils.PlaylistCreatedListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-reads the listener from the target the framework restores, so it is set again when
        // the fragment is recreated without going through newInstance.
        listener = (PlaylistUtils.PlaylistCreatedListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final var fragment = this;
        final var dialog = new AlertDialog.Builder(requireActivity()).setView(R.layout.dialog_set_playlist_name)
                .setTitle(R.string.create_playlist)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (DialogInterface di, int which) -> dismiss())
                .create();

        // The positive button gets its own click handler once shown, so it does not dismiss
        // the dialog on an empty name
        dialog.setOnShowListener(d -> {

                    Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    okButton.setOnClickListener(
                            view -> {
                                EditText mPlaylistNameEditText = ((AlertDialog) d).findViewById(R.id.playlist_name_et);
                                // The name is trimmed and its first letter upper-cased; for
                                // example "  road trip " becomes "Road trip", while input of only
                                // spaces gives an empty name.
                                String playlistName = StringUtils.capitalize(mPlaylistNameEditText.getText().toString().trim());
                                // An empty name shows an error on the field and returns without
                                // dismissing, so the user can correct it.
                                if (playlistName.isEmpty()) {
                                    String errorMsg = getString(R.string.playlist_name_cant_be_empty);
                                    mPlaylistNameEditText.setError(errorMsg);
                                    return;
                                }

                                // The listener captured from the target fragment is handed on for
                                // the result, and the dialog closes right after the call returns.
                                PlaylistUtils.createPlaylist(getContext(), playlistName, false, listener);
                                dismiss();
                            });
                }
        );
        return dialog;
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        // The calling fragment must implement PlaylistUtil.OnPlaylistCreatedListener
        try {
            // A null fragment casts to null and is turned into an exception, and a fragment
            // without the interface fails the cast; both are rethrown as a RuntimeException, and
            // super is called only once the check passes.
            listener = (PlaylistUtils.PlaylistCreatedListener) fragment;

            if (listener == null)
                throw new NullPointerException();
            super.setTargetFragment(fragment, requestCode);
        } catch (Exception e) {
            throw new RuntimeException(fragment + " must implement PlaylistUtil.OnPlaylistCreatedListener interface", e);
        }
    }

}
