/*
 * Shows one list described by a serializable PodcastHeader passed under KEY_LIST_INFO. The same
 * extra supplies both the action bar title and the argument for the list fragment.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentEpisodeListBaseActivity;
import com.dranerex.podcastguru.fragment.PodchaserListFragment;

import unnamed.PodcastHeader;

public class PodchaserListActivity extends SingleFragmentEpisodeListBaseActivity {

    private static final String KEY_LIST_INFO = "KEY_LIST_INFO";

    public static Intent createIntent(Context context, PodcastHeader listInfo) {
        return new Intent(context, PodchaserListActivity.class)
                .putExtra(KEY_LIST_INFO, listInfo);
    }

    @Override
    public String getActionBarTitle() {
        PodcastHeader listInfo = (PodcastHeader) getIntent().getSerializableExtra(KEY_LIST_INFO);
        // A missing extra gives an empty title instead of a crash.
        return (listInfo != null) ? listInfo.getTitle() : "";
    }

    @Override
    public Fragment createMainFragment() {
        // A missing extra passes null straight to the fragment factory.
        return PodchaserListFragment.newInstance((PodcastHeader) getIntent().getSerializableExtra(KEY_LIST_INFO));
    }
}
