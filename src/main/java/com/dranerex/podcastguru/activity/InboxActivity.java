/*
 * Inbox screen activity whose only own code supplies a new InboxFragment as the main fragment of
 * its mini-player base class.
 */
package com.dranerex.podcastguru.activity;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.InboxFragment;

public class InboxActivity extends SingleFragmentMiniPlayerBaseActivity {
    @Override
    public Fragment createMainFragment() {
        return new InboxFragment();
    }
}
