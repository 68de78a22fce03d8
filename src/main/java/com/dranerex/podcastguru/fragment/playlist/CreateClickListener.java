/*
 * Handles the Create button of the playlist form by reading the trimmed name and the checked type
 * from the fragment through its static accessors. An empty name shows a toast and refocuses the
 * field. A smart type opens the smart playlist editor through the fragment's launcher, whose
 * success result closes the host. Any other choice creates a plain playlist and then tells the
 * host activity.
 */
package com.dranerex.podcastguru.fragment.playlist;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.playlist.SmartPlaylistEditActivity;

import unnamed.PlaylistUtils;

public class CreateClickListener implements View.OnClickListener {
    public final CreatePlaylistFragment createPlaylistFragment;

    public CreateClickListener(CreatePlaylistFragment createPlaylistFragment) {
        this.createPlaylistFragment = createPlaylistFragment;
    }

    @Override
    public void onClick(View view) {
        // Trimming makes a name of only spaces count as empty, so "  " is rejected.
        String name = CreatePlaylistFragment.getNameEditText(createPlaylistFragment).getText().toString().trim();
        boolean isSmartPlaylist = CreatePlaylistFragment.getPlaylistTypeGroup(createPlaylistFragment).getCheckedRadioButtonId() == R.id.playlist_type_smart_rb;

        if (name.isEmpty()) {
            createPlaylistFragment.showToastResource(R.string.playlist_name_cant_be_empty, Toast.LENGTH_SHORT);
            CreatePlaylistFragment.getNameEditText(createPlaylistFragment).requestFocus();
        } else if (isSmartPlaylist) {
            Intent createIntent = SmartPlaylistEditActivity.createNewPlaylistIntent(createPlaylistFragment.requireContext(), name);
            CreatePlaylistFragment.getActivityResultLauncher(createPlaylistFragment).launch(createIntent);
        } else {
            // The callback ignores the created playlist and only signals the host, which finishes
            // with a result.
            PlaylistUtils.createPlaylist(createPlaylistFragment.requireContext(), name, false, playlist -> {
                CreatePlaylistFragment.notifyHostActivityFrom(createPlaylistFragment);
            });
        }
    }
}
