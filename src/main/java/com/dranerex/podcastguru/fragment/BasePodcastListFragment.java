/*
 * Abstract base for fragments that show podcasts in a vertical RecyclerView with a divider, a
 * progress bar and two error text views. onCreateView binds these views and applies the parent's
 * bottom padding. showPodcasts then builds a fresh PodcastListAdapter, while updatePodcasts reuses
 * the attached adapter when it can. Subclasses supply the layout and the two podcast click
 * callbacks.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;

import host.ParentFragment;

import java.util.List;
import java.util.Set;

import listener.PlaylistItemListener;

import adapter.PodcastListAdapter;

import decoration.DividerDecoration;

public abstract class BasePodcastListFragment extends BaseFragment implements PlaylistItemListener {

    /**
     * Created once with the fragment and passed to every adapter that showPodcasts builds, so all
     * those adapters share it.
     */
    private final PodcastListAdapter.Listener mAdapterListener = new AdapterListener(this);
    private ProgressBar mProgressBar;
    protected RecyclerView mPodcastList;
    private TextView mErrorHeader;
    private TextView mErrorTip;
    private PodcastListAdapter mAdapter;

    public int getParentBottomPadding() {
        Fragment parent = getParentFragment();
        return (parent instanceof ParentFragment) ? ((ParentFragment) parent).getBottomPadding() : 0;
    }

    protected abstract int getLayoutResId();

    public PodcastListAdapter getAdapter() {
        return mAdapter;
    }

    public void hideErrorViews() {
        mErrorHeader.setVisibility(View.GONE);
        mErrorTip.setVisibility(View.GONE);
    }

    protected abstract void onPodcastClicked(Podcast podcast, boolean s);

    protected abstract void onPodcastCoverClicked(View coverView, Podcast podcast);

    /**
     * Always builds a new adapter, dropping the previous one, and then shows the list with a 500
     * ms animation duration.
     */
    public void showPodcasts(List<Podcast> podcasts, Set<String> videoPodcastIds) {
        mProgressBar.setVisibility(View.GONE);
        mPodcastList.setVisibility(View.VISIBLE);
        mAdapter = new PodcastListAdapter(mAdapterListener, podcasts, videoPodcastIds);
        mAdapter.setItemClickListener(new ItemClickListener(this));
        mAdapter.setAnimationDuration(500);
        mPodcastList.setAdapter(mAdapter);
    }

    /**
     * The progress bar and the list are hidden and the error texts shown; hideErrorViews hides the
     * texts again but does not restore the list.
     */
    public void showError(String title, String message) {
        mProgressBar.setVisibility(View.GONE);
        mPodcastList.setVisibility(View.GONE);
        mErrorHeader.setVisibility(View.VISIBLE);
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorHeader.setText(title);
        mErrorTip.setText(message);
    }

    /**
     * Returns early if called before onCreateView has bound the views.
     */
    public void showLoading() {
        if (mProgressBar == null || mPodcastList == null) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mPodcastList.setVisibility(View.GONE);
    }

    public void updatePodcasts(List<Podcast> podcasts, Set<String> videoPodcastIds) {
        // A missing, empty or detached adapter is rebuilt from scratch. Otherwise the items are
        // replaced inside the same adapter with a 500 ms animation.
        if (mAdapter == null || mAdapter.getItemCount() == 0 || mPodcastList.getAdapter() != mAdapter) {
            showPodcasts(podcasts, videoPodcastIds);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mPodcastList.setVisibility(View.VISIBLE);
            mAdapter.setAnimationDuration(500);
            mAdapter.replaceItems(podcasts, videoPodcastIds);
        }
    }

    /**
     * Only the list is padded; setClipToPadding(false) lets items scroll into the padded area.
     */
    @Override
    public void setBottomPadding(int padding) {
        mPodcastList.setPadding(0, 0, 0, padding);
        mPodcastList.setClipToPadding(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);

        mProgressBar = rootView.findViewById(R.id.progress_loading);
        mPodcastList = rootView.findViewById(R.id.podcast_list);
        mPodcastList.setHasFixedSize(true);

        mErrorHeader = rootView.findViewById(R.id.error_header);
        mErrorTip = rootView.findViewById(R.id.error_tip);

        mPodcastList.addItemDecoration(new DividerDecoration(requireActivity(), R.drawable.divider_podcasts_list));

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        mPodcastList.setLayoutManager(mLayoutManager);
        // Applied at creation from a ParentFragment host, and 0 under any other parent.
        setBottomPadding(getParentBottomPadding());
        return rootView;
    }
}
