/*
 * Supplies a new SettingsFragment as the one main fragment of this single-fragment screen, reading
 * no intent extras at all.
 */
package com.dranerex.podcastguru.activity.settings;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.settings.SettingsFragment;

public class DataSettingsActivity extends SingleFragmentBaseActivity
{
    @Override
    public Fragment createMainFragment()
    {
        return new SettingsFragment();
    }

}
