/*
 * Shows the download manager's custom settings screen, hosted by the single-fragment base activity
 * variant that includes the mini player.
 */
package com.dranerex.podcastguru.activity.settings.dlmanager;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.dlmanager.DLManagerCustomSettingsFragment;

public class DLManagerCustomSettingsActivity extends SingleFragmentMiniPlayerBaseActivity
{
    @Override
    public Fragment createMainFragment()
    {
        return new DLManagerCustomSettingsFragment();
    }

}
