/*
 * Lists playlists, each row prefixed with an add icon and, for enabled playlists, ending with a
 * flare icon. A tapped row reports that playlist and the positive button asks for a new one, both
 * through a PlaylistListener found in onCreate from the parent fragment or else the activity. Row
 * positions equal positions in the serialized list, which is how a click index maps back to its
 * playlist.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AndroidUtils;
import unnamed.DebugLogger;
import androidx.core.content.ContextCompat;

public class PlaylistDialogFragment extends DialogFragment {

    public interface PlaylistListener {
        void onPlaylistSelected(PlaylistInfo playlist);
        void onNewPlaylistRequested();
    }

    /**
     * Stays null when neither host implements the interface; clicks are then ignored.
     */
    public PlaylistListener mListener;

    @NonNull
    public static PlaylistDialogFragment newInstance(ArrayList<PlaylistInfo> playlists) {
        PlaylistDialogFragment frag = new PlaylistDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("playlists_key", playlists);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null parent is forced into the catch so the activity is tried next, the same fallback
        // a wrongly typed parent takes.
        try {
            mListener = (PlaylistListener) getParentFragment();
            if (mListener == null) {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            try {
                mListener = (PlaylistListener) getActivity();
            } catch (ClassCastException e2) {
                DebugLogger.error("PodcastGuru", "Calling activity or fragment must implement DialogListener interface", e2);
                return;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final List<PlaylistInfo> playlists = (List<PlaylistInfo>) getArguments().getSerializable("playlists_key");

        CharSequence[] items = new CharSequence[playlists.size()];

        int i = 0;
        for (PlaylistInfo playlist : playlists) {
            // The first of the four leading spaces is replaced by the icon span below; the other
            // three separate the icon from the name.
            String playlistName = "    " + (playlist.getType());
            if (playlist.isEnabled()) {
                playlistName += " "; // Placeholder character for the flare image span
            }

            SpannableString spannableString = new SpannableString(playlistName);
            Drawable d = ContextCompat.getDrawable(requireContext(), R.drawable.ic_playlist_add);
            // Setting the top bound to 6 dp shifts the icon down by that amount.
            int iconTop = AndroidUtils.dpToPx(requireContext(), 6);
            d.setBounds(0, iconTop, d.getIntrinsicWidth(), iconTop + d.getIntrinsicHeight());
            // ALIGN_CENTER exists only from API 29, so older devices use baseline alignment.
            ImageSpan span = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                    new ImageSpan(d, ImageSpan.ALIGN_CENTER):
                    new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

            // The span covers character 0, the first leading space.
            spannableString.setSpan(span, 0, 1, Spannable.SPAN_MARK_MARK);

            if (playlist.isEnabled()) {
                Drawable flare = ContextCompat.getDrawable(requireContext(), R.drawable.ic_flare_no_padding);
                // The flare is scaled to 75 percent and rounded, so a 24 px drawable is drawn at
                // 18 px.
                flare.setBounds(0, 0, (int)Math.round(flare.getIntrinsicWidth() * 0.75), (int)Math.round(flare.getIntrinsicHeight() * 0.75));
                span = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        new ImageSpan(flare, ImageSpan.ALIGN_CENTER):
                        new ImageSpan(flare, ImageSpan.ALIGN_BASELINE);

                int length = playlistName.length();
                // Covers the last character, the space appended above for enabled playlists.
                spannableString.setSpan(span, length - 1, length, Spannable.SPAN_MARK_MARK);
            }
            items[i++] = spannableString;
        }

        final Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Dialog dialog = builder.setTitle(R.string.choose_playlist)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index and equals the list index.
                        if (PlaylistDialogFragment.this.mListener != null) {
                            PlaylistDialogFragment.this.mListener.onPlaylistSelected(playlists.get(which));
                        }
                    }
                })
                .setPositiveButton(R.string.add_to_new_playlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No playlist is passed; the host decides how to create the new one.
                        if (PlaylistDialogFragment.this.mListener != null) {
                            PlaylistDialogFragment.this.mListener.onNewPlaylistRequested();
                        }
                    }
                })
                .create();

        return dialog;
    }
}
