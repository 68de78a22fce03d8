/*
 * Click handler for the legacy create-playlist dialog's positive button. It validates and
 * capitalizes the typed name, reads the smart checkbox when the dialog allows it, creates the
 * playlist through PodcastHelper with the fragment's listener, and dismisses the fragment.
 */
package com.dranerex.podcastguru.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.dranerex.podcastguru.R;

import org.apache.commons.lang3.StringUtils;

import unnamed.PodcastHelper;

class PlaylistButtonClickListener implements View.OnClickListener {

    final PlaylistShowListener showListener;
    final DialogInterface dialog;

    PlaylistButtonClickListener(PlaylistShowListener listener, DialogInterface dialog) {
        this.showListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        EditText mPlaylistNameEditText = ((AlertDialog) dialog).findViewById(R.id.playlist_name_et);
        String playlistName = StringUtils.capitalize(mPlaylistNameEditText.getText().toString().trim());
        // A name that is empty after trimming puts an error on the field and leaves the dialog
        // open.
        if (playlistName.isEmpty()) {
            String errorMsg = showListener.fragment.getString(R.string.playlist_name_cant_be_empty);
            mPlaylistNameEditText.setError(errorMsg);
            return;
        }

        boolean smartPlaylist = false;
        // The checkbox is consulted only when smart playlists are allowed, the case in which
        // PlaylistShowListener made its layout visible; otherwise the playlist is never smart.
        if (showListener.allowSmartPlaylists) {

            // Detect whether the user wants a smart playlist
            AppCompatCheckBox mSmartCheckBox = showListener.dialog.findViewById(R.id.smart_checkbox);
            smartPlaylist = mSmartCheckBox.isChecked();
        }

        PodcastHelper.createPlaylist(showListener.fragment.getContext(), playlistName, smartPlaylist, CreatePlaylistDialogFragment.getListener(showListener.fragment));
        showListener.fragment.dismiss();
    }
}
