/*
 * Shows the value-for-value payment log, hosted by the single-fragment base activity variant that
 * includes the mini player.
 */
package com.dranerex.podcastguru.activity.v4v;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.v4v.V4VPaymentLogFragment;

public class V4VPaymentLogActivity extends SingleFragmentMiniPlayerBaseActivity
{
    @Override
    public Fragment createMainFragment()
    {
        return new V4VPaymentLogFragment();
    }

}
