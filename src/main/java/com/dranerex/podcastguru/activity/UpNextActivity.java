/*
 * Single-fragment screen titled with the up-next string that hosts the up-next fragment.
 */
package com.dranerex.podcastguru.activity;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.UpNextFragment;

public class UpNextActivity extends SingleFragmentBaseActivity {

    @Override
    public String getActionBarTitle() {
        return getString(R.string.up_next);
    }

    @Override
    public Fragment createMainFragment() {
        return new UpNextFragment();
    }
}
