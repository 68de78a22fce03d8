/*
 * Shows the value-for-value configuration screen, hosted by the single-fragment base activity
 * variant that includes the mini player.
 */
package com.dranerex.podcastguru.activity.v4v;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.v4v.V4VConfigurationFragment;

public class V4VConfigurationActivity extends SingleFragmentMiniPlayerBaseActivity
{
    @Override
    public Fragment createMainFragment()
    {
        return new V4VConfigurationFragment();
    }

}
