/*
 * Supplies a new fragment that reports downloaded episodes; it reads no intent extras and is the
 * only fragment this screen hosts.
 */
package com.dranerex.podcastguru.activity.tools;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.tools.DownloadedEpisodesReportFragment;

public class DownloadedEpisodesReportActivity extends SingleFragmentBaseActivity
{
    @Override
    public Fragment createMainFragment()
    {
        return new DownloadedEpisodesReportFragment();
    }
}
