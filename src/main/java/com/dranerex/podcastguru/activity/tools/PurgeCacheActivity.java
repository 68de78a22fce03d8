/*
 * Supplies a new cache-purge fragment as the only fragment of this screen; no intent extras are
 * read.
 */
package com.dranerex.podcastguru.activity.tools;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.tools.PurgeCacheFragment;

public class PurgeCacheActivity extends SingleFragmentBaseActivity
{
    @Override
    public Fragment createMainFragment()
    {
        return new PurgeCacheFragment();
    }

}
