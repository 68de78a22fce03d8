/*
 * Shows a vertical podcast list in one of three exclusive states: a progress bar while loading, an
 * error panel with a header and a tip, or the list itself. onCreateView inflates the subclass
 * layout and binds the views, so showPodcasts, updatePodcasts and showError must run after it
 * because they use those views without null checks. Each list build creates a new
 * PodcastListAdapter wired to the subclass callbacks onPodcastChanged and onPodcastItemClick. The
 * list's bottom padding follows a mini player inset, which is read first from the parent fragment
 * and later pushed through onMiniPlayerInsetChanged.
 */
package com.dranerex.podcastguru.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;

import java.util.List;
import java.util.Set;

import unnamed.MiniPlayerInsetProvider;
import com.dranerex.podcastguru.fragment.MultiPodcastEpisodeListFragment.DividerDecoration;
import unnamed.PodcastListAdapter;
import unnamed.MiniPlayerInsetListener;

public abstract class BasePodcastListFragment extends BaseFragment implements MiniPlayerInsetListener {

    public ProgressBar progressBar;
    public PodcastListAdapter adapter;

    public RecyclerView podcastList;
    public View errorContainer;

    public TextView errorHeader;
    public TextView errorTip;

    /**
     * Created once per fragment and handed to every adapter that showPodcasts creates, so
     * selection changes reach onPodcastChanged whichever adapter is current.
     */
    public final PodcastListAdapter.OnPodcastCheckedListener selectionListener = this::onPodcastChanged;

    public abstract void onPodcastChanged(Podcast podcast, boolean selected);

    public abstract void onPodcastItemClick(View view, Podcast podcast);

    /**
     * Passed into each new adapter at build time. Subclasses that allow selection override it to
     * return true.
     */
    public boolean isSelectionEnabled() {
        return false;
    }

    public abstract int getLayoutId();

    public PodcastListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces the adapter instead of updating it, so state held by the previous adapter is
     * dropped. Adapter animations are suppressed for 500 before the new adapter is attached.
     */
    public void showPodcasts(@NonNull List<Podcast> podcasts, @Nullable Set<String> selectedPodcasts) {
        progressBar.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        podcastList.setVisibility(View.VISIBLE);
        adapter = new PodcastListAdapter(selectionListener, podcasts, selectedPodcasts, isSelectionEnabled());
        adapter.setClickListener(this::onPodcastItemClick);
        adapter.suppressAnimationFor(500);
        podcastList.setAdapter(adapter);
    }

    public void showError(String header, String tip) {
        progressBar.setVisibility(View.GONE);
        podcastList.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        errorHeader.setText(header);
        errorTip.setText(tip);
    }

    public void hideErrorContainer() {
        errorContainer.setVisibility(View.GONE);
    }

    public void updatePodcasts(@NonNull List<Podcast> podcasts, @Nullable Set<String> selectedPodcasts) {
        // A missing, empty or detached adapter is rebuilt through showPodcasts. Otherwise the
        // data is swapped into the adapter that is already attached.
        if (adapter == null || adapter.getItemCount() == 0 || podcastList.getAdapter() != adapter) {
            showPodcasts(podcasts, selectedPodcasts);
            return;
        }
        progressBar.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        podcastList.setVisibility(View.VISIBLE);
        // Applies the same 500 suppression as a fresh build, and does so before the data swap so
        // the swap itself is covered.
        adapter.suppressAnimationFor(500);
        adapter.setPodcasts(podcasts, selectedPodcasts);
    }

    /**
     * The only state switch with a null guard, so it can be called before onCreateView has bound
     * the views. In that case it returns silently.
     */
    public void showLoading() {
        if (progressBar == null || podcastList == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        podcastList.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onMiniPlayerInsetChanged(int paddingInPixels) {
        if (podcastList == null) {
            return;
        }
        // Pads only the bottom and turns clipToPadding off, so rows scroll under the mini player
        // while the last row can still be scrolled clear of it. Left, top and right padding are
        // reset to 0.
        podcastList.setPadding(0, 0, 0, paddingInPixels);
        podcastList.setClipToPadding(false);
    }

    /**
     * Bottom inset from a parent fragment that implements MiniPlayerInsetProvider. Returns 0 when there is no
     * parent or the parent does not implement MiniPlayerInsetProvider.
     */
    public int getParentPadding() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) fragment).getMiniPlayerInset();
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(getLayoutId(), viewGroup, false);

        progressBar = view.findViewById(R.id.progress_loading);
        podcastList = view.findViewById(R.id.podcast_list);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // relaying out the list view itself.
        podcastList.setHasFixedSize(true);

        errorContainer = view.findViewById(R.id.error_container);
        // Header and tip are looked up inside the error container, so the subclass layout must
        // nest them there.
        errorHeader = errorContainer.findViewById(R.id.error_header);
        errorTip = errorContainer.findViewById(R.id.error_tip);

        // requireActivity throws if the fragment is not attached, which cannot happen while the
        // view is being created.
        podcastList.addItemDecoration(new DividerDecoration(requireActivity(), R.drawable.divider_podcasts_list));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        podcastList.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the parent's inset once the views exist. Later changes arrive through
        // onMiniPlayerInsetChanged.
        onMiniPlayerInsetChanged(getParentPadding());
    }
}
