/*
 * Shows the download manager settings for deleting completed episodes, hosted by the
 * single-fragment base activity variant with the mini player.
 */
package com.dranerex.podcastguru.activity.settings.dlmanager;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.dlmanager.DLManagerDeleteCompletedSettingsFragment;

public class DLManagerDeleteCompletedSettingsActivity extends SingleFragmentMiniPlayerBaseActivity
{
    @Override
    public Fragment createMainFragment()
    {
        return new DLManagerDeleteCompletedSettingsFragment();
    }

}
