/*
 * Abstract base for fragments that show podcasts in a RecyclerView grid with loading, error and
 * list states. onCreateView binds the views, derives the column count and the cover width from the
 * screen, and applies the parent's bottom padding. A subclass then calls initAdapter, which needs
 * coverWidth, and then showPodcastList. showPodcastList attaches the adapter and installs a Glide
 * preloader sized to the covers. Only one of progress, error view and list is meant to be visible
 * at a time, and the show/hide methods keep it so.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.model.Podcast;

import host.ParentFragment;

import java.util.List;

import listener.PlaylistItemListener;

import unnamed.Analytics;
import utils.DebugLog;
import utils.EpisodeUtils;

import adapter.PodcastGridAdapter;

public abstract class BasePodcastGridFragment extends BaseFragment implements PlaylistItemListener {

    private FloatingActionButton findPodcastsButton;
    private ProgressBar progressBar;
    private ViewGroup exceptionView;
    private ViewGroup welcomeContainer;
    private RecyclerView recyclerView;

    /**
     * Pixel width of one grid cell: the screen width divided by the column count. It is used as
     * the cover size for the adapter and for the preloader. It is zero until onCreateView runs.
     */
    protected int coverWidth;

    private PodcastGridAdapter podcastAdapter;

    /**
     * The current Glide preloader, kept so it can be removed before a replacement is added.
     */
    private RecyclerViewPreloader scrollListener;

    private SearchView searchView;

    /**
     * Replaces the preloader rather than stacking a new one. It preloads 10 items ahead at
     * coverWidth × coverWidth from the adapter's preload items, so podcastAdapter and recyclerView
     * must already be set.
     */
    private void updateScrollListener() {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        FixedPreloadSizeProvider sizeProvider = new FixedPreloadSizeProvider(coverWidth, coverWidth);
        scrollListener = new RecyclerViewPreloader(Glide.with(this), podcastAdapter.getPreloadItems(), sizeProvider, 10);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Gives about one column per 360 px of width, rounded, with a minimum of 3. For example, 1440
     * px gives round(4.0) = 4, while 720 px gives 2, which is raised to 3. Widths of 360 px or
     * less start at 1 and end at 3. Throws if the fragment is detached.
     */
    protected int getColumnCount() {
        if (getActivity() == null) {
            throw new IllegalStateException("Can't compute layouts with an activity or resources!");
        }
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int gridColumns = 1;
        if (screenWidth > 360) {
            gridColumns = Math.round(screenWidth / 360f);
        }
        DebugLog.log("displayWidth", Integer.toString(screenWidth));
        DebugLog.log("gridColumns", Integer.toString(gridColumns));
        if (gridColumns < 3) {
            gridColumns = 3;
        }
        return gridColumns;
    }

    /**
     * Gives about one row per 360 px of height, rounded, at least 1 and with no upper limit. For
     * example, 2340 px gives round(6.5) = 7.
     */
    protected int getRowCount() {
        if (getActivity() == null) {
            throw new IllegalStateException("Can't compute layouts with an activity or resources!");
        }
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        int gridRows = 1;
        if (screenHeight > 360) {
            gridRows = Math.round(screenHeight / 360f);
        }
        return gridRows;
    }

    /**
     * For example, 3 columns × 7 rows gives a page size of 21, which initAdapter hands to the
     * adapter.
     */
    protected int getPageSize() {
        return getColumnCount() * getRowCount();
    }

    public boolean isExceptionViewVisible() {
        return getExceptionView() != null && getExceptionView().getVisibility() == View.VISIBLE;
    }

    /**
     * Bottom padding supplied by a ParentFragment host, or 0 for any other parent or none.
     */
    public int getParentBottomPadding() {
        Fragment parent = getParentFragment();
        return (parent instanceof ParentFragment) ? ((ParentFragment) parent).getBottomPadding() : 0;
    }

    public ViewGroup getExceptionView() {
        return this.exceptionView;
    }

    /**
     * A subclass layout must still provide button_find_podcasts, progress_loading, exception_view
     * and podcast_list, because onCreateView looks these up.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_podcast_grid;
    }

    public PodcastGridAdapter getPodcastAdapter() {
        return podcastAdapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * A null name skips the podcast-opened analytics event in PodcastClickListener.
     */
    protected abstract String getAnalyticsScreenName();

    /**
     * Returns the welcome view unattached for the caller to place. As a side effect it shows the
     * find-podcasts button.
     */
    protected View createWelcomeView() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.component_welcome, welcomeContainer, false);
        ImageView imageView = view.findViewById(R.id.flower_view);
        imageView.setImageResource(R.drawable.img_firstrun_pcg_flower_v_2);
        findPodcastsButton.show();
        return view;
    }

    public boolean hasPodcasts() {
        return podcastAdapter != null && podcastAdapter.getItemCount() > 0;
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Switches to the list state, attaches the current adapter and rebuilds the preloader for it.
     * Call this after initAdapter or setPodcastAdapter, because updateScrollListener dereferences
     * the adapter.
     */
    public void showPodcastList() {
        showListOnly();
        recyclerView.setAdapter(getPodcastAdapter());
        updateScrollListener();
    }

    /**
     * Changes visibility only and keeps whatever adapter is attached.
     */
    public void showListOnly() {
        progressBar.setVisibility(View.GONE);
        exceptionView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Captures the toolbar SearchView each time the menu is prepared, so the find-podcasts button
     * can expand it. It stays null if the menu has no menu_search item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            searchView = (SearchView) item.getActionView();
        }
    }

    public void setPodcastAdapter(PodcastGridAdapter podcastAdapter) {
        this.podcastAdapter = podcastAdapter;
    }

    /**
     * Builds a new adapter from the podcasts, with Glide tied to this fragment and coverWidth as
     * the cell width, so it must run after onCreateView. It does not attach the adapter to the
     * RecyclerView; showPodcastList does that.
     */
    protected void initAdapter(List<Podcast> podcasts, PodcastGridAdapter.OnPodcastClickListener onPodcastClickListener, PodcastGridAdapter.OnPodcastLongClickListener onPodcastLongClickListener, PodcastGridAdapter.OnPodcastCoverClickListener onPodcastCoverClickListener) {
        podcastAdapter = new PodcastGridAdapter(null, podcasts, Glide.with(this), coverWidth);
        podcastAdapter.setPageSize(getPageSize());
        podcastAdapter.setOnPodcastClickListener(onPodcastClickListener);
        podcastAdapter.setOnPodcastLongClickListener(onPodcastLongClickListener);
        podcastAdapter.setOnPodcastCoverClickListener(onPodcastCoverClickListener);
        setPodcastAdapter(podcastAdapter);
    }

    /**
     * The error layout is inflated against exceptionView only for layout params. setExceptionView
     * then inserts it and hides the list and the progress bar.
     */
    public void showErrorView(String header, String tip, String buttonLabel, View.OnClickListener listener) {
        LayoutInflater inflater = getLayoutInflater();
        View content = inflater.inflate(R.layout.component_error_container, exceptionView, false);
        TextView errorHeader = content.findViewById(R.id.error_header);
        errorHeader.setText(header);
        TextView errorTip = content.findViewById(R.id.error_tip);
        errorTip.setText(tip);
        Button errorButton = content.findViewById(R.id.error_button);
        errorButton.setOnClickListener(listener);
        errorButton.setText(buttonLabel);
        setExceptionView(content);
    }

    /**
     * Clears whatever exceptionView held first, so only one error or custom view is shown at a
     * time.
     */
    public void setExceptionView(View view) {
        exceptionView.removeAllViews();
        exceptionView.addView(view);
        exceptionView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The find-podcasts button is hidden while loading. It comes back only through
     * createWelcomeView.
     */
    public void showLoading() {
        exceptionView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        findPodcastsButton.hide();
    }

    /**
     * Pads the list and the error view by the host's bottom inset, and setClipToPadding(false)
     * lets items scroll into that area. The button keeps fab_search_margin on every side plus the
     * padding at the bottom; for example, a 16 px margin and 56 px of padding give a 72 px bottom
     * margin.
     */
    @Override
    public void setBottomPadding(int padding) {
        recyclerView.setPadding(0, 0, 0, padding);
        recyclerView.setClipToPadding(false);
        exceptionView.setPadding(0, 0, 0, padding);
        if (findPodcastsButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int horizontalMargin = Math.round(getResources().getDimension(R.dimen.fab_search_margin));
            ((ViewGroup.MarginLayoutParams) findPodcastsButton.getLayoutParams()).setMargins(horizontalMargin, horizontalMargin, horizontalMargin, horizontalMargin + padding);
            findPodcastsButton.requestLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called and searchView is never captured.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);

        findPodcastsButton = rootView.findViewById(R.id.button_find_podcasts);
        progressBar = rootView.findViewById(R.id.progress_loading);
        exceptionView = rootView.findViewById(R.id.exception_view);
        RecyclerView podcastList = rootView.findViewById(R.id.podcast_list);

        recyclerView = podcastList;
        recyclerView.setHasFixedSize(true);

        int gridColumns = getColumnCount();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), gridColumns);
        recyclerView.setLayoutManager(mLayoutManager);

        // Uses integer division with the same gridColumns as the layout manager; for example, 1080
        // px over 3 columns gives 360 px per cover.
        coverWidth = (getActivity().getResources().getDisplayMetrics().widthPixels / gridColumns);
        // Applied here because setBottomPadding dereferences the views that were just bound.
        setBottomPadding(getParentBottomPadding());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns image loading back on after PodcastClickListener paused it on the way to the
        // episode list.
        if (podcastAdapter != null) {
            podcastAdapter.setImageLoadingEnabled(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expands the SearchView captured in onPrepareOptionsMenu, and does nothing if none was
        // found.
        findPodcastsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchView != null) {
                    searchView.setIconified(false);
                }
            }
        });
    }

    /**
     * Click handler that subclasses can pass to initAdapter. It pauses the adapter's image loading
     * and logs the open with the podcast's adapter position when an analytics name exists. It then
     * starts the episode list with the tapped cover_art as the shared element.
     */
    class PodcastClickListener implements PodcastGridAdapter.OnPodcastClickListener {

        @Override
        public void onPodcastClick(View view, Podcast podcast) {
            // Ignores a null podcast, or a click that arrives after the fragment is detached.
            if (podcast == null || getActivity() == null) {
                return;
            }
            getPodcastAdapter().setImageLoadingEnabled(false);

            if (getAnalyticsScreenName() != null) {
                Analytics.logPodcastOpened(requireContext(), getAnalyticsScreenName(), podcast.getId(), podcast.getTitle(), podcastAdapter.getPosition(podcast));
            }

            Intent intent = EpisodeListActivity.createPodcastIntent(getActivity(), podcast, false);
            ImageView imageView = view.findViewById(R.id.cover_art);
            EpisodeUtils.startWithSharedElement(intent, getActivity(), imageView);
        }
    }
}
