/*
 * Shows the download manager settings for deleting uncompleted episodes, hosted by the
 * single-fragment base activity variant with the mini player.
 */
package com.dranerex.podcastguru.activity.settings.dlmanager;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.dlmanager.DLManagerDeleteUncompletedSettingsFragment;

public class DLManagerDeleteUncompletedSettingsActivity extends SingleFragmentMiniPlayerBaseActivity
{
    @Override
    public Fragment createMainFragment()
    {
        return new DLManagerDeleteUncompletedSettingsFragment();
    }

}
