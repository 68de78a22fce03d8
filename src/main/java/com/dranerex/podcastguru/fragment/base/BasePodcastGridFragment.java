/*
 * Base for fragments that show podcasts in a grid, switching one layout between a loading spinner,
 * an error container and a RecyclerView grid. onCreateView finds the views and sets a column count
 * derived from screen width. initAdapter builds the adapter, and showPodcastGrid attaches it
 * together with a Glide preloader sized to one column. Columns, rows, page size and image size are
 * recomputed from display metrics and the large-icons setting, which the options menu toggles
 * through setLargeIcons. The mini player's inset becomes bottom padding, first from the parent
 * fragment and later through onMiniPlayerInsetChanged.
 */
package com.dranerex.podcastguru.fragment.base;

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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.model.Podcast;

import java.util.List;

import com.bumptech.glide.util.FixedPreloadSizeProvider;
import unnamed.BelmetorHelper;
import unnamed.PodcastHelper;
import unnamed.PodcastGridAdapter;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import unnamed.Analytics;
import unnamed.MiniPlayerInsetListener;
import unnamed.MiniPlayerInsetProvider;
import unnamed.StateErrorWithMessage;

/*
 * Helps setup the podcast grid, i.e. loading, podcast selection, etc.
 */
public abstract class BasePodcastGridFragment extends BaseFragment implements MiniPlayerInsetListener {
    public RecyclerView recyclerView;
    public PodcastGridAdapter adapter;
    public ViewGroup exceptionView;
    public ViewGroup welcomeContainer;
    public ProgressBar progressBar;
    public FloatingActionButton findPodcastsButton;
    public SearchView searchView;
    /**
     * The preloader currently registered on recyclerView, kept so attachScrollListener can remove
     * it before adding a replacement.
     */
    public RecyclerViewPreloader scrollListener;

    /**
     * A null source skips the podcast-opened analytics event.
     */
    public abstract String getAnalyticsSource();

    /**
     * Grid item click handler. It turns adapter clicks off until onResume turns them back on, logs
     * analytics, then opens the podcast's episode list with the item's cover art as the transition
     * view.
     */
    public class PodcastClickListener implements PodcastGridAdapter.OnPodcastClickListener {
        @Override
        public void onItemClick(View itemView, Podcast podcast) {
            if (podcast == null || getActivity() == null) {
                return;
            }
            getAdapter().setClickEnabled(false);

            // Send analytics event
            if (getAnalyticsSource() != null) {
                // The reported position is the podcast's index in this fragment's adapter.
                Analytics.logPodcastOpened(requireContext(), getAnalyticsSource(), podcast.getKey(), podcast.getOwner(), getAdapterOf(BasePodcastGridFragment.this).indexOfPodcast(podcast));
            }

            Intent intent = EpisodeListActivity.createPodcastIntent(getActivity(), podcast, false);
            ImageView episodeIcon = itemView.findViewById(R.id.cover_art);
            PodcastHelper.startActivityWithTransition(intent, getActivity(), episodeIcon);
        }
    }

    public int getLayoutResId() {
        return R.layout.fragment_podcast_grid;
    }

    public PodcastGridAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View createWelcomeView() {
        View view = getLayoutInflater().inflate(R.layout.component_welcome, welcomeContainer, false);
        ImageView flower = view.findViewById(R.id.flower_view);
        flower.setImageResource(R.drawable.img_firstrun_pcg_flower_v_2);
        findPodcastsButton.show();
        return view;
    }

    public boolean hasItems() {
        // False while no adapter exists or it is empty, which hides both icon-size menu items.
        return adapter != null && adapter.getItemCount() > 0;
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showPodcastGrid() {
        // The adapter must be set before attachScrollListener, which asks the adapter for its
        // preload provider.
        showGridView();
        recyclerView.setAdapter(getAdapter());
        attachScrollListener();
    }

    public void showGridView() {
        progressBar.setVisibility(View.GONE);
        exceptionView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void saveGridMetrics() {
        if (getActivity() == null) {
            return;
        }
        // Both values are written as strings: for example, a 360 dp width as "360.0" and 3 columns
        // as "3". Returns early when detached because the width comes from the activity's display
        // metrics.
        BelmetorHelper.putPref("displayWidth", Float.toString(getScreenWidthDp()));
        BelmetorHelper.putPref("gridColumns", Integer.toString(getColumnCount()));
    }

    /**
     * Columns are the screen width in dp divided by 120, rounded, with a minimum of 3. For
     * example, 360 dp gives 3, 600 dp gives 5 and 1000 dp gives 8. When isLargeGridIcons is set there is
     * one column fewer. Requires an attached activity.
     */
    public int getColumnCount() {
        int columns = 0;
        if (getActivity() != null) {
            float screenWidthDp = getScreenWidthDp();
            // Widths of 120 dp or less give 1 before the minimum applies, so a 100 dp window still
            // gets 3 columns.
            columns = (screenWidthDp > 120) ? Math.round(screenWidthDp / 120) : 1;
            if (columns < 3) {
                columns = 3;
            }

            // Subtracted after the minimum, so a 360 dp screen drops from 3 to 2 columns with
            // large icons.
            if (getUserSettings().isLargeGridIcons()) {
                columns -= 1;
            }
        } else {
            StateErrorWithMessage.throwIllegalState("Can't compute layouts with an activity or resources!");
        }
        return columns;
    }

    public int getRowCount() {
        int rows = 0;
        if (getActivity() != null) {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            float heightDp = metrics.heightPixels / metrics.density;
            // Uses the same 120 dp rule as columns but with no minimum: an 800 dp tall screen
            // gives round(6.67) = 7 rows, and a 100 dp one gives 1.
            rows = (heightDp > 120) ? Math.round(heightDp / 120) : 1;
        } else {
            StateErrorWithMessage.throwIllegalState("Can't compute layouts with an activity or resources!");
        }
        return rows;
    }

    public void setAdapter(PodcastGridAdapter adapter) {
        this.adapter = adapter;
    }

    public void initAdapter(List items, PodcastGridAdapter.OnPodcastClickListener listener,
                            PodcastGridAdapter.OnSelectionStartListener itemSelected,
                            PodcastGridAdapter.OnCountChangedListener countListener) {
        // The Glide request manager is tied to this fragment, and the image size is one column's
        // pixel width.
        adapter = new PodcastGridAdapter(null, items, Glide.with(this), getColumnWidth());
        // The page size, one screenful of cells, is passed as the adapter's animate-from position.
        adapter.setAnimateFromPosition(getPageSize());
        adapter.setItemClickListener(listener);
        adapter.setSelectionStartListener(itemSelected);
        adapter.setCountListener(countListener);
        setAdapter(adapter);
    }

    public final float getScreenWidthDp() {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public int getColumnWidth() {
        // Integer division of the pixel width: 1080 px over 3 columns gives 360 px per cell.
        return getActivity().getResources().getDisplayMetrics().widthPixels / getColumnCount();
    }

    public int getPageSize() {
        // Columns times rows, for example 3 × 7 = 21 cells for one screen.
        return getColumnCount() * getRowCount();
    }

    public void setLargeIcons(boolean useLargeIcons) {
        // The setting is saved first because getColumnCount reads it when computing the new
        // layout.
        getUserSettings().setLargeGridIcons(useLargeIcons);
        int columns = getColumnCount();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        getRecyclerView().setLayoutManager(layoutManager);

        // Adjust the grid images to account for the column change - does nothing if the adapter
        // is null, which should be ok as there's nothing to draw.
        PodcastGridAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setAnimateFromPosition(getPageSize());
            adapter.setImageSize(getColumnWidth());
            // Re-attached so the preloader requests images at the new column width before all
            // items are rebound.
            attachScrollListener();
            adapter.notifyDataSetChanged();
        }
        saveGridMetrics();
        // Invalidating the menu reruns onPrepareOptionsMenu, which swaps the visible icon-size
        // item.
        requireActivity().invalidateOptionsMenu();
    }

    public final void attachScrollListener() {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        int iconWidth = getColumnWidth();
        final FixedPreloadSizeProvider export = new FixedPreloadSizeProvider(iconWidth, iconWidth);
        // Preloads up to 10 items ahead as square images one column wide. Needs a non-null adapter
        // and recyclerView.
        scrollListener = new RecyclerViewPreloader(Glide.with(this), adapter.createPreloadProvider(), export, 10);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void showErrorView(String header, String message, String buttonText, View.OnClickListener listener) {
        View view = getLayoutInflater().inflate(R.layout.component_error_container, exceptionView, false);
        ((TextView) view.findViewById(R.id.error_header)).setText(header);
        ((TextView) view.findViewById(R.id.error_tip)).setText(message);
        Button errorButton = view.findViewById(R.id.error_button);
        // The button appears only when both a listener and a text are given; otherwise it is
        // hidden.
        if (listener != null && buttonText != null) {
            errorButton.setOnClickListener(listener);
            errorButton.setText(buttonText);
        } else {
            errorButton.setVisibility(View.GONE);
        }
        showErrorContainer(view);
    }

    public void hideError() {
        exceptionView.setVisibility(View.GONE);
    }

    public boolean isSearchVisible() {
        return getExceptionView() != null && getExceptionView().getVisibility() == View.VISIBLE;
    }

    public void showErrorContainer(View contents) {
        // Clearing first keeps only the newest error view in the container.
        exceptionView.removeAllViews();
        exceptionView.addView(contents);
        exceptionView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void showLoading() {
        exceptionView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        findPodcastsButton.hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up here, before onMiniPlayerInsetChanged uses them below.
        View layout = inflater.inflate(getLayoutResId(), container, false);
        findPodcastsButton = layout.findViewById(R.id.button_find_podcasts);
        progressBar = layout.findViewById(R.id.progress_loading);
        exceptionView = layout.findViewById(R.id.exception_view);
        recyclerView = layout.findViewById(R.id.podcast_list);
        recyclerView.setHasFixedSize(true);
        // getColumnCount needs the activity, which is attached by the time onCreateView runs.
        int columns = getColumnCount();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        recyclerView.setLayoutManager(layoutManager);
        // Applies the parent's current inset before the first layout.
        onMiniPlayerInsetChanged(getParentBottomPadding());
        return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_use_large_icons:
                setLargeIcons(true);
                return true;
            case R.id.menu_use_normal_icons:
                setLargeIcons(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            // The search action view is cached for the find-podcasts button and stays null until
            // the menu has been prepared.
            searchView = (SearchView) searchItem.getActionView();
        }
        MenuItem largeIconItem = menu.findItem(R.id.menu_use_large_icons);
        MenuItem normalIconItem = menu.findItem(R.id.menu_use_normal_icons);
        if (largeIconItem == null || normalIconItem == null) {
            return;
        }
        boolean showLarge = getUserSettings().isLargeGridIcons();
        // With items, exactly one option shows: with large icons off "use large icons" is visible,
        // with them on "use normal icons" is visible. Without items both are hidden.
        largeIconItem.setVisible(!showLarge && hasItems());
        normalIconItem.setVisible(showLarge && hasItems());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Turns back on the clicks that PodcastClickListener turned off when it opened a
            // podcast.
            adapter.setClickEnabled(true);
        }
    }

    public ViewGroup getExceptionView() {
        return exceptionView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findPodcastsButton.setOnClickListener(v -> {
            // setIconified(false) expands the search view. Nothing happens before the menu has
            // supplied it.
            if (getSearchViewOf(this) != null) {
                getSearchViewOf(this).setIconified(false);
            }
        });
        // Runs once the view exists and the activity is attached, so saveGridMetrics can read
        // display metrics.
        saveGridMetrics();
    }

    @Override
    public void onMiniPlayerInsetChanged(int newPosition) {
        recyclerView.setPadding(0, 0, 0, newPosition);
        // Turning off clipToPadding lets items scroll through the padded strip instead of stopping
        // above it.
        recyclerView.setClipToPadding(false);
        exceptionView.setPadding(0, 0, 0, newPosition);
        if (findPodcastsButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // The button's bottom margin is the inset plus the standard margin. An inset of 150 px
            // with a 48 px margin gives 198 px at the bottom and 48 px on the other sides.
            int offset = Math.round(getResources().getDimension(R.dimen.fab_search_margin));
            ((ViewGroup.MarginLayoutParams) findPodcastsButton.getLayoutParams()).setMargins(offset, offset, offset, newPosition + offset);
            findPodcastsButton.requestLayout();
        }
    }

    /**
     * Returns 0 unless the parent fragment implements MiniPlayerInsetProvider.
     */
    public int getParentBottomPadding() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) parentFragment).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    /**
     * These static accessors read the fields directly; the click listener and the button lambda
     * use them.
     */
    public static PodcastGridAdapter getAdapterOf(BasePodcastGridFragment basePodcastGridFragment) {
        return basePodcastGridFragment.adapter;
    }

    public static SearchView getSearchViewOf(BasePodcastGridFragment basePodcastGridFragment) {
        return basePodcastGridFragment.searchView;
    }
}
