/*
 * Hosts the tag editor on the mini-player base and needs no intent extras; createMainFragment
 * always returns a new EditTagsFragment.
 */
package com.dranerex.podcastguru.activity;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.EditTagsFragment;

public class EditTagsActivity extends SingleFragmentMiniPlayerBaseActivity {
    @Override
    public Fragment createMainFragment() {
        return new EditTagsFragment();
    }
}
