/*
 * Hosts the playlist creation fragment next to a mini player; finishWithResult reports success to
 * the caller and closes.
 */
package com.dranerex.podcastguru.activity.playlist;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.playlist.CreatePlaylistFragment;

public class CreatePlaylistActivity extends SingleFragmentMiniPlayerBaseActivity {
    @Override
    public Fragment createMainFragment() {
        return new CreatePlaylistFragment();
    }

    /**
     * The result is set before finish so that the launching activity receives RESULT_OK.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
