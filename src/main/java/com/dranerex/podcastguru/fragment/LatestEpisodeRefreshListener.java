/*
 * Handles the pull-to-refresh gesture on the episode list: it shows a short updating snackbar
 * offset by the fragment's top inset, then asks the view model to refresh all podcasts.
 */
package com.dranerex.podcastguru.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dranerex.podcastguru.R;

import unnamed.SnackbarUtils;

public class LatestEpisodeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private LatestEpisodeListFragment listFragment;

    public LatestEpisodeRefreshListener(LatestEpisodeListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onRefresh() {
        Snackbar snackbar = Snackbar.make(listFragment.getContentContainer().findViewById(R.id.main_content88),
                listFragment.getString(R.string.podcasts_updating),
                Snackbar.LENGTH_SHORT);
        SnackbarUtils.show(snackbar, 0, listFragment.getTopInset());

        listFragment.getViewModel().refreshAllPodcasts();
        // Stops the spinner after one second whether or not the refresh has finished.
        listFragment.mHandler.postDelayed(() -> listFragment.getSwipeRefreshLayout().setRefreshing(false), 1000);
    }
}
