/*
 * Implements an abstract episode-list fragment that fills a MixedEpisodeListAdapter and adds a
 * selection action mode, filter and sort menus on top of the sequential list base. onCreateView
 * creates the adapter and attaches it to the base class's RecyclerView. setEpisodeList must run on
 * the main thread; it then fills that adapter, ends any open action mode and installs a fresh
 * EpisodeListListener. The listener sends adapter events back into the fragment: it starts or
 * retitles the action mode on selection, and it passes drag, reorder and click events to
 * overridable hooks. Subclasses decide filtering and sort order through the abstract methods that
 * the menu handlers call.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseSequentialEpisodeListFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Collections;
import java.util.List;

import unnamed.ActionModeHost;
import unnamed.SoftAssertions;
import unnamed.EpisodeAdapterBase;
import unnamed.EpisodeItem;
import unnamed.MixedEpisodeListAdapter;

public abstract class MultiPodcastEpisodeListFragment extends BaseSequentialEpisodeListFragment implements ActionModeHost {
    /**
     * Created in onCreateView and null before it, so showEmptyMessage and setEpisodeList depend on
     * the view having been created first.
     */
    public MixedEpisodeListAdapter m_episodeAdapter;
    /**
     * Holds the mode started by EpisodeListListener.onSelectionStarted; every use checks it for
     * null before finishing or retitling it.
     */
    public ActionMode m_actionMode = null;
    public Handler mHandler = new Handler();

    public ActionMode getActionMode() {
        return m_actionMode;
    }

    @Override
    public void finishActionMode() {
        if (m_actionMode != null) {
            m_actionMode.finish();
        }
    }

    /**
     * Bridges adapter callbacks to the fragment it holds; setEpisodeList installs a new instance
     * on each call.
     */
    public static class EpisodeListListener extends EpisodeAdapterBase.Listener {
        private final MultiPodcastEpisodeListFragment fragment;

        public EpisodeListListener(MultiPodcastEpisodeListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSelectionStarted() {
            // A mode starts only when the subclass supplies a callback and no load is in progress;
            // its title is the adapter's selected count as a decimal string.
            if (fragment.createActionModeCallback() != null && !fragment.isLoading()) {
                fragment.m_actionMode = fragment.startActionMode();
                if (fragment.m_actionMode != null) {
                    fragment.m_actionMode.setTitle(Integer.toString(fragment.m_episodeAdapter.getSelectedCount()));
                }
            }
        }

        @Override
        public void onSelectionCountChanged(int numSelected) {
            // Skipped when the subclass gives no callback or no mode is open, so count changes
            // during loading are ignored.
            if (fragment.createActionModeCallback() == null || fragment.m_actionMode == null) {
                return;
            }
            // Only updates an action mode that onSelectionStarted actually started.
            fragment.m_actionMode.setTitle(Integer.toString(numSelected));
        }

        @Override
        public void onDownloadClick(@NonNull FeedItem feedItem) {
            // Only Episode instances can be downloaded; other FeedItem types are ignored.
            if (feedItem instanceof Episode) {
                fragment.downloadEpisode((Episode) feedItem);
            }
        }

        @Override
        public void onDragStart(@NonNull RecyclerView.ViewHolder holder) {
            fragment.onStartDrag(holder);
        }

        @Override
        public void onPlayClick(FeedItem item) {
            fragment.togglePlayPause(item);
        }

        @Override
        public void onOrderChanged() {
            fragment.onEpisodesReordered();
        }

        @Override
        public void onItemClick(@NonNull View view, EpisodeItem itemModel) {
            // Items without a feed item are ignored; otherwise the subclass hook runs before the
            // base class's selection handling.
            if (itemModel.getFeedItem() != null) {
                fragment.onEpisodeClicked(itemModel.getFeedItem());
                fragment.handleItemSelected(itemModel.getFeedItem());
            }
        }

        @Override
        public void onArtClick(@NonNull View view, @NonNull FeedItem item) {
            // The podcast opens only if the lookup yields a non-null podcast.
            fragment.getPodcastRepository().loadPodcastForEpisode(item.getId(), fragment.createBoostCallback(), result -> {
                Podcast podcast = result.getData();
                if (podcast != null) {
                    fragment.openPodcast(view, podcast);
                }
            });
        }
    }

    // Hook for subclasses.
    public void onEpisodesReordered() {
    }

    // Hook for subclasses.
    public void onEpisodeClicked(FeedItem item) {
    }

    // Hook for subclasses.
    public void onStartDrag(RecyclerView.ViewHolder holder) {
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // Uses the default divider drawable of DividerDecoration.
        return new DividerDecoration(requireActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the shared episode-list menu, then hides the items this list does not offer.
        inflater.inflate(R.menu.options_fragment_episode_list, menu);
        MenuItem item = menu.findItem(R.id.menu_mark_all_done);
        item.setVisible(false);
        item = menu.findItem(R.id.menu_podcast_settings);
        item.setVisible(false);
        menu.findItem(R.id.menu_delete_all);
        item = menu.findItem(R.id.menu_refresh);
        item.setVisible(false);
    }

    public void onQueryTextSubmit(String s) {

    }

    public void onQueryTextChange(String s) {

    }

    public abstract boolean isSortOldestFirst();

    @Override
    public void onPlaylistChanged(String playlistId) {
    }

    @Override
    public void onEpisodeUpdated(String episodeId) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        m_episodeAdapter = new MixedEpisodeListAdapter(getContext(), isFilterEnabled());
        getRecyclerView().setAdapter(m_episodeAdapter);

        onMiniPlayerInsetChanged(getTopInset());
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each filter or sort case stores the flag first and then has the subclass apply it;
        // unknown ids go to the base class.
        switch (itemId) {
            case R.id.menu_filter_completed:
                setHideListened(true);
                setCompletedFilter(true);
                return true;

            case R.id.menu_sort_newest_first:
                setNewestFirst(true);
                applySortOrder(true);
                return true;

            case R.id.menu_sort_oldest_first:
                setNewestFirst(false);
                applySortOrder(false);
                return true;

            case R.id.menu_show_all_episodes:
                setHideListened(false);
                setCompletedFilter(false);
                return true;

            case R.id.menu_refresh:
                refreshEpisodes(false);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only the option that switches away from the current state is shown: when played episodes
        // are hidden, "show all" is visible and "filter completed" is not.
        if (shouldHidePlayed()) {
            setMenuItemVisible(menu.findItem(R.id.menu_filter_completed), false);
            setMenuItemVisible(menu.findItem(R.id.menu_show_all_episodes), true);
        } else {
            setMenuItemVisible(menu.findItem(R.id.menu_filter_completed), true);
            setMenuItemVisible(menu.findItem(R.id.menu_show_all_episodes), false);
        }

        // Same toggle for sorting: an oldest-first list offers only "newest first", and the
        // reverse.
        if (isSortOldestFirst()) {
            setMenuItemVisible(menu.findItem(R.id.menu_sort_newest_first), true);
            setMenuItemVisible(menu.findItem(R.id.menu_sort_oldest_first), false);
        } else {
            setMenuItemVisible(menu.findItem(R.id.menu_sort_newest_first), false);
            setMenuItemVisible(menu.findItem(R.id.menu_sort_oldest_first), true);
        }
    }

    /**
     * Tolerates null because findItem returns null when the menu lacks that id.
     */
    public void setMenuItemVisible(MenuItem menuItem, boolean visible) {
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    @Override
    public void showEmptyMessage() {
        // An empty state is shown by clearing the adapter rather than by swapping views.
        m_episodeAdapter.setItems(Collections.emptyList());
    }

    @Override
    public void setEpisodeList(List<EpisodeItem> items) {
        // Off the main thread nothing is updated; the call only reaches
        // SoftAssertions.assertMainThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Any open action mode is finished before the items are replaced.
            if (m_actionMode != null) {
                m_actionMode.finish();
            }

            showEpisodeList();
            m_episodeAdapter.setItems(items);
            m_episodeAdapter.setVisibleCount(getVisibleItemCount());
            // The visible count and listener are set after the items, and the listener is replaced
            // on each call.
            m_episodeAdapter.setListener(new EpisodeListListener(this));
        } else {
            SoftAssertions.assertMainThread("setEpisodeList must be called from the UI Thread");
        }
    }

    @Override
    public EpisodeAdapterBase getEpisodeAdapter() {
        return m_episodeAdapter;
    }

    /**
     * Hides the error container so that the list is the only visible content.
     */
    private void showEpisodeList() {
        getExceptionContainer().setVisibility(View.GONE);
        getRecyclerView().setVisibility(View.VISIBLE);
    }

    public abstract void setCompletedFilter(boolean b);
    public abstract boolean isFilterEnabled();
    public abstract void setNewestFirst(boolean b);
    public abstract void applySortOrder(boolean newestFirst);

    /**
     * Paints a drawable strip under each visible RecyclerView child.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {
        public Drawable divider;

        public DividerDecoration(Context context) {
            this(context, R.drawable.divider_fragment_latest_episode_list);
        }

        public DividerDecoration(Context context, int dividerResId) {
            Resources res = context.getResources();
            // Loads the drawable with no theme.
            divider = res.getDrawable(dividerResId, null);
        }

        // Draws the divider below each child.
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Horizontal bounds stay inside the RecyclerView's left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The strip starts below the child's bottom margin; for example, bottom 200,
                // bottomMargin 8 and intrinsic height 2 give a divider from y 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
