/*
 * Runs when the legacy create-playlist dialog is shown: it styles the message text, reveals the
 * smart checkbox layout when allowed, and gives the positive button a PlaylistButtonClickListener
 * in place of the dialog's own handler.
 */
package com.dranerex.podcastguru.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranerex.podcastguru.R;

class PlaylistShowListener implements DialogInterface.OnShowListener {

    final CreatePlaylistDialogFragment fragment;
    final AlertDialog dialog;
    final boolean allowSmartPlaylists;

    PlaylistShowListener(CreatePlaylistDialogFragment createPlaylistDialogFragment, AlertDialog alertDialog, boolean allowSmartPlaylists) {
        this.fragment = createPlaylistDialogFragment;
        this.dialog = alertDialog;
        this.allowSmartPlaylists = allowSmartPlaylists;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // Apply the style to the dialog message text
        TextView messageText = dialog.findViewById(android.R.id.message);
        // The message view is looked up by the platform id and may be absent, hence the null
        // check.
        if (messageText != null) {
            messageText.setTextAppearance(R.style.DialogMessageText);
        }

        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (allowSmartPlaylists) {
            // Enable the smart checkbox
            dialog.findViewById(R.id.smart_checkbox_layout).setVisibility(View.VISIBLE);
        }

        // Replacing the handler after show keeps the dialog open until the click listener itself
        // dismisses the fragment.
        okButton.setOnClickListener(new PlaylistButtonClickListener(this, dialogInterface));
    }
}
