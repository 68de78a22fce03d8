/*
 * Hosts the smart playlist editor. It can be launched to create a playlist, with only a starting
 * name, or to edit one, with both an id and a name. createMainFragment passes both extras to the
 * fragment, so in create mode the fragment receives a null id. getActionBarTitle shows the passed
 * name, or a generic smart playlist label when no name was given.
 */
package com.dranerex.podcastguru.activity.playlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.playlist.SmartPlaylistEditFragment;

public class SmartPlaylistEditActivity extends SingleFragmentBaseActivity {
    /**
     * These extra keys are shared by both intent builders, by createMainFragment and by
     * getActionBarTitle.
     */
    public static String playlistNameKey = "playlist_name";
    public static String playlistIdKey = "playlist_id";

    public static Intent createNewPlaylistIntent(Context context, String initialName) {
        return new Intent(context, SmartPlaylistEditActivity.class)
                .putExtra(playlistNameKey, initialName);
    }

    public static Intent createEditIntent(Context context, String playlistId, String playlistName) {
        return new Intent(context, SmartPlaylistEditActivity.class)
                .putExtra(playlistNameKey, playlistName)
                .putExtra(playlistIdKey, playlistId);
    }

    @Override
    public Fragment createMainFragment() {
        return SmartPlaylistEditFragment.newInstance(getIntent().getStringExtra(playlistIdKey), getIntent().getStringExtra(playlistNameKey));
    }

    @Override
    public @Nullable String getActionBarTitle() {
        @Nullable String playlistName = null;

        if (getIntent() != null) {
            playlistName = getIntent().getStringExtra(playlistNameKey);
        }

        // A missing or empty name, for example a new playlist started with "", falls back to the
        // smart playlist string.
        if (TextUtils.isEmpty(playlistName)) {
            return getString(R.string.smart_playlist);
        }

        return playlistName;

    }

    /**
     * Sets RESULT_OK for the launching activity before closing.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
