/*
 * Deprecated dialog that asks for a new playlist name and, when allowed, offers a smart-playlist
 * checkbox. The flag travels in the fragment arguments, and the listener is resolved in onCreate
 * from the parent fragment or else the activity. PlaylistShowListener and
 * PlaylistButtonClickListener then validate the name, create the playlist and dismiss.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

import unnamed.PlaylistModel;
import unnamed.RuntimeErrorWithCause;

@Deprecated
public class CreatePlaylistDialogFragment extends DialogFragment {

    public interface PlaylistCreatedListener {
        void onPlaylistCreated(PlaylistModel model);
    }

    private CreatePlaylistDialogFragment.PlaylistCreatedListener listener;

    /**
     * Package-level access so PlaylistButtonClickListener can pass this fragment's listener on to
     * playlist creation.
     */
    static CreatePlaylistDialogFragment.PlaylistCreatedListener getListener(CreatePlaylistDialogFragment fragment) {
        return fragment.listener;
    }

    /**
     * The flag is kept in the arguments bundle, which the framework restores with the fragment, so
     * it is still there after recreation.
     */
    public static CreatePlaylistDialogFragment newInstance(boolean allowSmartPlaylists) {
        CreatePlaylistDialogFragment fragment = new CreatePlaylistDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("allow_smart_playlists", allowSmartPlaylists);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The calling fragment must implement PlaylistCreatedListener
        try {
            // A null parent is turned into an exception and a parent of the wrong type throws
            // ClassCastException; either way the activity is tried next, and an activity of the
            // wrong type ends in a runtime error carrying the cast failure.
            listener = (CreatePlaylistDialogFragment.PlaylistCreatedListener) getParentFragment();
            if (listener == null)
                throw new NullPointerException();
        } catch (Exception e) {
            try {
                listener = (CreatePlaylistDialogFragment.PlaylistCreatedListener) getActivity();
            } catch (ClassCastException cex) {
                RuntimeErrorWithCause.throwWithCause("Calling activity or fragment must implement NewPlaylistListener interface", cex);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the smart-playlist option stays off.
        boolean allowSmartPlaylists = false;
        if (getArguments() != null) {
            allowSmartPlaylists = getArguments().getBoolean("allow_smart_playlists", false);
        }

        AlertDialog dialog = new AlertDialog.Builder(requireActivity()).setView(R.layout.dialog_set_playlist_name)
                .setTitle(R.string.create_playlist)
                .setMessage(R.string.create_playlist_dialog_message)
                .setPositiveButton(R.string.create, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        CreatePlaylistDialogFragment.this.dismiss();
                    }
                }).create();

        // The positive button gets its own click handler once shown, so it does not dismiss
        // the dialog on an empty name
        dialog.setOnShowListener(new PlaylistShowListener(this, dialog, allowSmartPlaylists));
        return dialog;
    }
}
