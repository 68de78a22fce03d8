/*
 * Lists playlist names taken from getType, read from a parcelable list. A tapped row is reported
 * as onPlaylistUpdated with that playlist, and the positive button as onUpdateDone. The listener
 * is resolved in onCreate: the activity when there is no parent fragment, otherwise the parent,
 * and a host of the wrong type makes creation throw.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.SoftAssertions;
import unnamed.PlaylistUtils;

/**
 * Version 2 of the Playlist dialog that receives the user's PlaylistInfo list directly in the
 * arguments.
 */
public class PlaylistDialogFragmentV2 extends DialogFragment {

    @Nullable public PlaylistUtils.PlaylistUpdateListener listener;

    @NonNull
    public static PlaylistDialogFragmentV2 newInstance(ArrayList<PlaylistInfo> playlists) {
        PlaylistDialogFragmentV2 frag = new PlaylistDialogFragmentV2();

        Bundle args = new Bundle();
        args.putParcelableArrayList("playlists_key", playlists);
        frag.setArguments(args);

        return frag;
    }

    /**
     * A null candidate casts successfully and leaves listener null; any other object that does not
     * implement the interface has its ClassCastException wrapped in a RuntimeException.
     */
    public final void setListener(@Nullable Object candidate) {
        try {
            listener = (PlaylistUtils.PlaylistUpdateListener) candidate;
        }
        catch (Exception ex) {
            throw new RuntimeException(candidate
                    + " must implement PlaylistDialogFragment.DialogListener interface", ex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment parentFragment = getParentFragment();
        // A present parent is always used and is never skipped in favour of the activity, even
        // when it does not implement the interface.
        if (parentFragment==null) {
            setListener(getActivity());
        }
        else {
            setListener(parentFragment);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments!=null) {
            // The list must have been stored by newInstance under the same key.
            List<PlaylistInfo> playlists = arguments.getParcelableArrayList("playlists_key");
            if (playlists!=null) {
                String[] items = new String[playlists.size()];
                int i = 0;
                for (PlaylistInfo playlist : playlists) {
                    items[i] = playlist.getType();
                    i++;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                return builder.setTitle(R.string.choose_playlist)
                        .setItems(items, (dialog, which) -> {
                            if (listener!=null) {
                                // which is both the row index and the list index, so the matching
                                // playlist is passed.
                                listener.onPlaylistUpdated(playlists.get(which));
                            }
                        })
                        .setPositiveButton(R.string.add_to_new_playlist, (dialog, which) -> {
                            if (listener!=null) {
                                // The new-playlist button reports only onUpdateDone, with no
                                // playlist.
                                listener.onUpdateDone();
                            }
                        })
                        .create();
            }
            // Without a list, the failure is reported through SoftAssertions and null is returned
            // instead of a dialog.
            SoftAssertions.fail("Contract violation, you must pass a list of playlists for the user to select in the dialog");
            return null;
        }
        SoftAssertions.fail("Contract violation, required arguments are missing!");
        return null;
    }
}
