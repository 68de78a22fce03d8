/*
 * Base fragment for episode lists that loads episodes, filters them, and shows either the list or
 * an error panel. It also relays playback, download and connectivity events to the subclass's
 * EpisodeAdapterBase. Subclasses supply the adapter, the fetch (refreshEpisodes) and the display
 * step (setEpisodeList). Results come back through onEpisodesLoaded, which drops non-downloaded
 * episodes when offline, drops completed ones when shouldHidePlayed is true, and then hands the
 * rest on or shows an empty state or an error. The mini player inset pads the list, the error
 * container, the find-podcasts button and the scroll helper.
 */
package com.dranerex.podcastguru.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranerex.kitchensink.dialog.ProgressDialogFragment;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.AndroidUtils;
import unnamed.AudioRepository;
import unnamed.ConnectionStateRepository;
import unnamed.DebugLogger;
import unnamed.EpisodeAdapterBase;
import unnamed.EpisodeItem;
import unnamed.EpisodeListHost;
import unnamed.InfiniteScrollHelper;
import unnamed.InfiniteScrollListener;
import unnamed.OfflineEpisodeRepository;
import unnamed.PodcastHelper;
import unnamed.ProgressDialogFragmentCallback;

public abstract class BaseSequentialEpisodeListFragment extends BaseEpisodeListFragment implements ProgressDialogFragmentCallback {

    /**
     * Minus half an episode row height, set in onCreate. After an incremental load scrolls to its
     * target row, the list scrolls by this value so the row sits about half a row below the top
     * edge instead of flush with it.
     */
    public int scrollOffset;

    public ViewGroup exceptionContainer;

    public InfiniteScrollHelper infiniteScrollHelper;
    public FloatingActionButton findPodcastsButton;

    public View bannerView;

    public int fabMargin;

    @Override
    public void onPlaybackProgress(String episodeId, long progressMs, long durationMs) {
        getEpisodeAdapter().updatePlaybackProgress(episodeId, progressMs, durationMs);
    }

    @Override
    public boolean isMediaConnected() {
        // Counts as connected as soon as the subclass has an adapter. Nothing else is checked.
        return getEpisodeAdapter() != null;
    }

    @Override
    public void onPlayableIdsChanged(String[] playableIds) {
        if (getEpisodeAdapter() != null) {
            getEpisodeAdapter().setPlayableIds(playableIds);
        }
    }

    @Override
    public void onEpisodesRemoved(List episodeIds) {
        // A null list means any episode may have changed, so the whole adapter is refreshed.
        // Otherwise each listed id is refreshed on its own.
        super.onEpisodesRemoved(episodeIds);
        EpisodeAdapterBase adapter = getEpisodeAdapter();
        if (adapter == null) {
            return;
        }
        if (episodeIds == null) {
            adapter.notifyDataSetChanged();
        } else {
            // The raw List is cast element by element to String ids, so an element of another type
            // throws ClassCastException here.
            for (String episodeId : (List<String>) episodeIds) {
                adapter.notifyEpisodeChanged(episodeId);
            }
        }
    }

    @Override
    public List getEpisodes() {
        return getEpisodeAdapter().getItems();
    }

    @Override
    public void onEpisodeStatesUpdated(Set episodeIds) {
        EpisodeAdapterBase adapter = getEpisodeAdapter();
        if (adapter == null) {
            return;
        }
        // Refresh once if any of the listed episodes has changed.
        for (Object item : getEpisodes()) {
            // Every adapter item is cast to FeedItem, so the adapter must hold only FeedItem
            // instances.
            if (episodeIds.contains(((FeedItem) item).getId())) {
                refreshEpisodes(false);
                return;
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_episode_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Worked example: a 120 px item height gives -60.
        scrollOffset = -getResources().getDimensionPixelSize(R.dimen.pg_listview_episode_item_height) / 2;

        // Bound to this fragment's lifecycle. Changes that arrive while the fragment is not
        // resumed are ignored, and onResume refreshes anyway.
        ConnectionStateRepository.getInstance().connectedState().observe(this, connected -> {
            if (!isResumed()) return;
            refreshEpisodes(false);
            getEpisodeAdapter().notifyDataSetChanged();
        });

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRecyclerView.setHasFixedSize(true);

        exceptionContainer = mRootView.findViewById(R.id.exception_view);
        findPodcastsButton = mRootView.findViewById(R.id.button_find_podcasts);
        bannerView = mRootView.findViewById(R.id.banner_view);
        mRecyclerView.addItemDecoration(createItemDecoration());
        // This layout manager allows vertical scrolling only while the inherited mAutoPlay flag is
        // true.
        LinearLayoutManager linearLayoutManager = new ScrollLockLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        TextView turnOnWifiView = mRootView.findViewById(R.id.turn_on_wifi_view);
        if (turnOnWifiView != null) {
            // Opens the system Wi-Fi settings screen. The view is optional in the layout, hence
            // the null check.
            turnOnWifiView.setOnClickListener(v -> startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)));
        }

        // The scroll helper exists only when infinite scroll is enabled. Otherwise it stays null,
        // which onMiniPlayerInsetChanged checks.
        if (isInfiniteScrollEnabled()) {
            infiniteScrollHelper = new InfiniteScrollHelper(mRootView,
                    () -> scrollToTop(),
                    () -> scrollToBottom(),
                    () -> shouldShowScrollButtons());
            mRecyclerView.addOnScrollListener(new InfiniteScrollListener(requireContext(), infiniteScrollHelper));
        }
        // Base FAB margin. onMiniPlayerInsetChanged adds the bottom inset to it.
        fabMargin = Math.round(getResources().getDimension(R.dimen.fab_search_margin));
        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // showFetchingDialog shows the dialog only while the fragment is resumed, so dismissing it
        // here means none stays up across a pause.
        dismissFetchingDialog();
    }

    /**
     * Estimates how many rows fit on screen from a fixed 110 dp row. For example, a 2200 px screen
     * at density 2.75 gives rows of about 302 px, and integer division yields 7.
     */
    public int getVisibleItemCount() {
        int screenHeight = requireActivity().getResources().getDisplayMetrics().heightPixels;
        int itemHeightInPx = AndroidUtils.dpToPx(requireContext(), 110);
        return screenHeight / itemHeightInPx;
    }

    public void maybeShowNoDownloads(boolean isListEmtpy, boolean wereDownloadedEpisodesRemoved) {
        // The no-downloads error appears only when the shown list is empty and the offline filter
        // removed at least one episode. An empty result with nothing removed leaves the current
        // view as it is.
        if (isListEmtpy && wereDownloadedEpisodesRemoved) {
            showNoDownloadsError();
        }
    }

    public void showNoDownloadsError() {
        showErrorView(R.string.no_downloaded_episodes, R.string.offline_connect_tip, null);
    }

    public abstract void showEmptyState();

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // Every loading toggle resets the adapter animation duration to 200, whereas onResume sets
        // it to 2500.
        getEpisodeAdapter().setAnimationDuration(200);
    }

    public ActionMode startActionMode() {
        setLoading(true);
        getEpisodeAdapter().setAnimationDuration(200);
        // The cast requires the host activity to be an AppCompatActivity, and the loading state is
        // entered before the action mode starts.
        return ((AppCompatActivity) requireActivity()).startSupportActionMode(createActionModeCallback());
    }

    public abstract ActionMode.Callback createActionModeCallback();

    public boolean isOfflineFilterAllowed() {
        return true;
    }

    public void showFetchingDialog() {
        if (getActivity() == null) return;
        // Shows at most one dialog. It is skipped when a ProgressDialogFragment tag already exists
        // in the child manager or when the fragment is not resumed. The "fetching_episodes" id
        // given to newInstance is what onProgressDialogCancelled matches.
        if (getChildFragmentManager().findFragmentByTag("ProgressDialogFragment") == null && this.isResumed()) {
            ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance("fetching_episodes", R.string.please_wait,
                    R.string.fetching_episodes, true);
            FragmentManager fm = getChildFragmentManager();
            dialogFragment.show(fm, "ProgressDialogFragment");
        }
    }

    public void dismissFetchingDialog() {
        if (getActivity() == null) return;
        // Finds the dialog by the same fragment tag that showFetchingDialog uses.
        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onProgressDialogCancelled(String tag) {
        if ("fetching_episodes".equals(tag)) {
            // Lets the subclass stop the fetch first, then leaves the screen through the
            // activity's back dispatcher.
            onFetchCancelled();
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    public String getInitialEpisodeId() {
        return null;
    }

    @Override
    public void onPlaybackStateChanged(String mediaId, int playbackState) {
        super.onPlaybackStateChanged(mediaId, playbackState);

        if (getEpisodeAdapter() == null) return;

        // States -1 and 5 clear the downloading flag and refresh the episode, 1 refreshes the
        // playlist, and 2 and 3 set the flag. Any other state changes nothing here.
        if (playbackState == -1 || playbackState == 5) {
            getEpisodeAdapter().setDownloading(mediaId, false);
            onEpisodeUpdated(mediaId);
        } else if (playbackState == 1) {
            onPlaylistChanged(mediaId);
        } else if (playbackState == 2 || playbackState == 3) {
            getEpisodeAdapter().setDownloading(mediaId, true);
        }
    }

    public abstract EpisodeAdapterBase getEpisodeAdapter();

    @Override
    public void onPodcastUpdated(String podcastId) {
        getEpisodeAdapter().notifyEpisodeChanged(podcastId);
    }

    @Override
    public void onDownloadProgress(String mediaId, float progress) {
        if (getEpisodeAdapter() == null) return;
        // Just update the episode in the list
        getEpisodeAdapter().setDownloadProgress(mediaId, progress);
    }

    public boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getEpisodeAdapter() != null) {
            // Applies the long 2500 duration on resume. The refresh that follows passes
            // shouldRefreshOnResume, false by default, as clearExisting.
            getEpisodeAdapter().setAnimationDuration(2500);
        }
        refreshEpisodes(shouldRefreshOnResume());
    }

    @Override
    public void refreshControllerState() {
        super.refreshControllerState();

        PlaybackStateCompat playbackState = getAudioRepository().getPlaybackState();
        if (playbackState == null) return;

        int state = playbackState.getState();
        // When played episodes are hidden, a stopped or errored player triggers removal of every
        // completed episode from the adapter before the new state is pushed.
        if (shouldHidePlayed() && (state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_ERROR)) {
            removeAllPlayed();
        }

        String mediaId = AudioRepository.getInstance(getContext()).getMediaId();
        updatePlaybackState(mediaId, playbackState);
        updatePlaybackProgress();
    }

    /**
     * Only a state in AudioRepository.activeStates marks an item, together with the session's last
     * reported position. A null media id or an inactive state clears the mark and passes position
     * 0.
     */
    public void updatePlaybackState(String mediaId, PlaybackStateCompat playbackState) {
        EpisodeAdapterBase adapter = getEpisodeAdapter();
        if (adapter == null) return;

        int state = playbackState.getState();
        if (mediaId == null) {
            adapter.setPlaybackState(null, state, 0);
            return;
        }

        if (AudioRepository.activeStates.contains(state)) {
            adapter.setPlaybackState(mediaId, state, playbackState.getPosition());
        } else {
            adapter.setPlaybackState(null, state, 0);
        }
    }

    public abstract boolean shouldHidePlayed();

    public final void removeAllPlayed() {
        List<FeedItem> episodes = getEpisodes();
        // Matches are copied into a new list before any deletion, so no removal runs during the
        // stream's pass over the adapter's items.
        List<FeedItem> completeItems = episodes.stream().filter(FeedItem::isComplete).collect(Collectors.toList());
        for (FeedItem item : completeItems) {
            deleteEpisode(item);
        }
    }

    public void deleteEpisode(FeedItem item) {
        if (getEpisodeAdapter() == null) {
            return;
        }
        getEpisodeAdapter().removeItem(item);
    }

    public abstract RecyclerView.ItemDecoration createItemDecoration();

    public abstract void setHideListened(boolean hide);

    /**
     * The button turns off hiding of listened episodes and reloads without clearing, so all
     * episodes appear again.
     */
    public void showAllEpisodesHidden() {
        showErrorView(R.string.error_all_episodes_hidden, R.string.error_tip_show_all,
                (v) -> {
                    setHideListened(false);
                    refreshEpisodes(false);
                });
    }

    public abstract void refreshEpisodes(boolean clearExisting);

    public void onEpisodesLoaded(List<EpisodeItem> episodes, boolean fromScratch) {
        // Results that arrive after the fragment detaches are dropped before any view work.
        if (getContext() == null) return;

        dismissFetchingDialog();

        // An empty fetch calls showEmptyMessage, showEmptyState and onContentShown, in that order,
        // and skips filtering, scrolling and the initial episode.
        if (episodes.isEmpty()) {
            showEmptyMessage();
            showEmptyState();
            onContentShown();
            return;
        }

        // Without a connection, keep only episodes that are downloaded.
        boolean offlineFilter = isOfflineFilterAllowed() && !ConnectionStateRepository.getInstance().isConnected();
        boolean hiddenDownloadedEpisodes = false;
        if (offlineFilter) {
            OfflineEpisodeRepository mgr = OfflineEpisodeRepository.getInstance(getContext());
            // Removal goes through the iterator, which edits the caller's list in place. Entries
            // with no FeedItem are kept, while a non-Episode item or an Episode that is not
            // downloaded is removed. Example: a downloaded Episode, a non-downloaded Episode and
            // an entry with a null item leave the first and third, with hiddenDownloadedEpisodes
            // set to true.
            Iterator<EpisodeItem> iter = episodes.iterator();
            while (iter.hasNext()) {
                EpisodeItem episodeItem = iter.next();
                FeedItem item = episodeItem.getFeedItem();
                if (item == null) continue;
                if (item instanceof Episode && !mgr.isDownloaded((Episode) item)) {
                    iter.remove();
                    hiddenDownloadedEpisodes = true;
                } else if (!(item instanceof Episode)) {
                    iter.remove();
                    hiddenDownloadedEpisodes = true;
                }
            }
        }

        List<EpisodeItem> itemsToShow = new ArrayList<>();
        if (shouldHidePlayed()) {
            // Entries without a FeedItem survive this filter as well.
            for (EpisodeItem episodeItem : episodes) {
                FeedItem item = episodeItem.getFeedItem();

                if (item == null || !item.isComplete()) {
                    itemsToShow.add(episodeItem);
                }
            }
        } else {
            itemsToShow.addAll(episodes);
        }
        // Separates "all hidden" from "nothing left". If the offline filter emptied the list,
        // episodes is empty, this branch is skipped, and setEpisodeList receives an empty list
        // before maybeShowNoDownloads runs.
        if (!episodes.isEmpty() && itemsToShow.isEmpty()) {
            showEmptyMessage();
            showAllEpisodesHidden();
            return;
        }

        setEpisodeList(itemsToShow);

        // A full reload jumps to the top and reports content ready. An incremental load moves to
        // the subclass's target row, if there is one, and applies scrollOffset, without calling
        // onContentShown here.
        if (fromScratch) {
            mRecyclerView.scrollToPosition(0);
            onContentShown();
        } else {
            int position = getScrollTargetPosition();
            if (position != -1) {
                mRecyclerView.scrollToPosition(position);
                mRecyclerView.scrollBy(0, scrollOffset);
            }
        }

        openInitialEpisode();

        // When offline, an empty list caused by the filter switches to the no-downloads error.
        // When online, the banner is animated with false.
        if (offlineFilter) {
            maybeShowNoDownloads(itemsToShow.isEmpty(), hiddenDownloadedEpisodes);
        } else {
            PodcastHelper.animateBanner(getBannerView(), false);
        }
    }

    public final void onContentShown() {
        FragmentActivity activity = getActivity();
        if (activity instanceof EpisodeListHost) {
            ((EpisodeListHost) activity).onContentReady();
        }
    }

    abstract public void showEmptyMessage();

    abstract public void setEpisodeList(List<EpisodeItem> episodes);

    public int getScrollTargetPosition() {
        return RecyclerView.NO_POSITION;
    }

    public final void openInitialEpisode() {
        // Posted 150 ms later on the main thread, so the lookup runs after setEpisodeList. Nothing
        // happens when the subclass supplies no id (null by default) or the id is not in the
        // adapter. It is posted on every non-empty load.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            String initialEpisodeId = getInitialEpisodeId();
            if (!TextUtils.isEmpty(initialEpisodeId)) {
                FeedItem item = getEpisodeAdapter().findItemById(initialEpisodeId);
                if (item != null) {
                    startPlayingItem(item);
                }
            }
        }, 150);
    }

    /**
     * Uses a shared-element transition from the cover view when one is found, and otherwise logs
     * the miss and starts the activity plainly.
     */
    public void openPodcast(View view, Podcast pod) {
        if (getContext() == null) {
            return;
        }

        Intent intent = EpisodeListActivity.createPodcastIntent(getActivity(), pod, false);

        ImageView podcastImage = findCoverArt(view);

        if (podcastImage != null) {
            PodcastHelper.startActivityWithTransition(intent, getActivity(), podcastImage);
        } else {
            DebugLogger.error("PodcastGuru", "Unable to find cover art view");
            startActivity(intent);
        }
    }

    public ImageView findCoverArt(View view) {
        // Prefers track_art and falls back to cover_art. The result is null when neither id exists
        // under the view.
        ImageView result = view.findViewById(R.id.track_art);
        if (result != null) {
            return result;
        }
        return view.findViewById(R.id.cover_art);
    }

    /**
     * Shows an error with the given header text and body text, plus an
     * action button when a listener is given.
     */
    public void showErrorWithButton(String headerText, String bodyText, ErrorActionListener listener) {
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflates a new panel on every call, unlike the cached errorView, so showExceptionView
        // always replaces the container's content.
        View container = layoutInflater.inflate(R.layout.component_error_container, getExceptionContainer(), false);
        RelativeLayout view = (RelativeLayout) container;
        view.setGravity(Gravity.TOP);
        TextView header = view.findViewById(R.id.error_header);
        header.setText(headerText);

        TextView tip = view.findViewById(R.id.error_tip);
        tip.setText(bodyText);
        Button retryButton = view.findViewById(R.id.error_button);
        if (listener != null) {
            retryButton.setOnClickListener((v) -> {
                listener.onActionClicked();
            });
        } else {
            retryButton.setVisibility(View.GONE);
        }

        showExceptionView(view);
    }

    public View getBannerView() {
        return bannerView;
    }

    /**
     * Error panel cached by showErrorView, which creates it lazily on first use and then reuses
     * it.
     */
    public View errorView;

    @Override
    public void onMiniPlayerInsetChanged(int paddingInPixels) {
        super.onMiniPlayerInsetChanged(paddingInPixels);
        if (mRecyclerView == null) return;
        mRecyclerView.setPadding(0, 0, 0, paddingInPixels);
        mRecyclerView.setClipToPadding(false);

        // Assumes exceptionContainer is set whenever mRecyclerView is, since onCreateView assigns
        // both.
        exceptionContainer.setPadding(0, 0, 0, paddingInPixels);

        // Only the bottom margin grows by the inset. For example, a 16 px margin with a 120 px
        // inset gives 136 px at the bottom and 16 px on the other sides. requestLayout is needed
        // because editing the params alone does not relayout the button.
        if (findPodcastsButton != null && findPodcastsButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findPodcastsButton.getLayoutParams();
            lp.setMargins(fabMargin, fabMargin, fabMargin, fabMargin + paddingInPixels);
            findPodcastsButton.requestLayout();
        }
        if (infiniteScrollHelper != null) {
            infiniteScrollHelper.setBottomPadding(paddingInPixels);
        }
    }

    public void showErrorView(int messageResId, int tipResId, View.OnClickListener listener) {
        // Notifies the host first, so it is told content is ready even when only an error is
        // shown. When a listener is given, the button always reads show_all.
        onContentShown();

        if (errorView == null) {
            LayoutInflater layoutInflater = getLayoutInflater();
            errorView = layoutInflater.inflate(R.layout.component_error_container, getExceptionContainer(), false);
        }

        ((TextView) errorView.findViewById(R.id.error_header)).setText(messageResId);
        ((TextView) errorView.findViewById(R.id.error_tip)).setText(tipResId);

        Button button = errorView.findViewById(R.id.error_button);
        if (listener != null) {
            button.setText(R.string.show_all);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        showExceptionView(errorView);
    }

    public void showExceptionView(View v) {
        mRecyclerView.setVisibility(View.GONE);
        exceptionContainer.setVisibility(View.VISIBLE);
        // Returns early when v is already the only child, so the cached errorView is not detached
        // and added again. Otherwise the container is cleared first, so it holds exactly v and v
        // no longer shares it with an older panel.
        if (exceptionContainer.getChildCount() == 1 && exceptionContainer.getChildAt(0) == v) {
            return;
        }
        exceptionContainer.removeAllViews();
        exceptionContainer.addView(v);
    }

    public boolean isInfiniteScrollEnabled() {
        return true;
    }

    public boolean shouldShowScrollButtons() {
        return true;
    }

    public abstract void onFetchCancelled();

    public ViewGroup getExceptionContainer() {
        return exceptionContainer;
    }

    public void scrollToBottom() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Does nothing when the adapter is missing or empty. Otherwise it requests the last row at
        // offset 0.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }

        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    public void scrollToTop() {
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    public class ScrollLockLayoutManager extends LinearLayoutManager {
        public ScrollLockLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return mAutoPlay;
        }
    }

    public interface ResultCallback2 {
        void onToggled(boolean enabled);
    }

    public interface ErrorActionListener {
        void onActionClicked();
    }
}
