/*
 * Base for screens that list episodes in a vertical RecyclerView. Subclasses supply the adapter,
 * item decoration, loading and action-mode logic. Data flows from the subclass's loadEpisodes into
 * showEpisodes, which filters for offline state and played episodes, hands the result to
 * setEpisodes, then restores scroll and highlights a target item. Playback, download and removal
 * events from the parent class are turned into adapter updates. Sharing runs a cancelable task
 * behind a progress dialog, while episode fetches use a tagged CancelAsyncDialogFragment.
 * Connectivity changes trigger a reload, but only while the fragment is resumed.
 */
package com.dranerex.podcastguru.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dranerex.kitchensink.dialog.CancelAsyncDialogFragment;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.repository.local.LocalEpisodeStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import activity.ActivityCallback;
import adapter.EpisodeAdapter;
import helper.AnimationUtils2;
import helper.EpisodeUtils;
import helper.SnackbarUtils;
import scroll.RecyclerScrollListener;
import share.ShareUtils;
import state.AppState;
import task.CancelableTask;
import ui.JumpButtonListener;
import util.CurrencyCodeProvider;
import util.Logger;

/**
 * A fragment that shows episodes in a list.
 */
public abstract class BaseSequentialEpisodeListFragment extends BaseEpisodeListFragment
        implements JumpButtonListener, RecyclerScrollListener.ScrollCallback {

    /**
     * Inner, not static, so it can read the fragment's scrollEnabled flag on every scroll check.
     * Setting the flag to false freezes vertical scrolling without detaching the manager.
     */
    class EpisodeLayoutManager extends LinearLayoutManager {
        EpisodeLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled;
        }
    }

    // The RecyclerView which shows episodes to the user.
    protected RecyclerView episodeList;

    /**
     * Its bottom margin tracks the display mode; see onDisplayModeChanged.
     */
    FloatingActionButton findPodcastsButton;

    private View bannerView;
    private ViewGroup errorContainer;

    private View jumpTopView;
    private View jumpBottomView;

    /**
     * At most one progress dialog is kept; showProgressDialog dismisses the old one before it
     * creates a new one.
     */
    private ProgressDialog progressDialog;
    /**
     * The share task in flight, if any. It is cancelled on pause, when a new share starts, or from
     * the dialog's cancel button.
     */
    private CancelableTask pendingTask;
    /**
     * Negative half of an item height, in pixels. It is applied after a restored scroll position
     * so that the list is shifted by half a row.
     */
    private int scrollOffset;
    /**
     * Base FAB margin in pixels; onDisplayModeChanged adds the display-mode inset to its bottom
     * edge.
     */
    private int fabMargin;

    /**
     * Action run by the button of an error view built by showErrorView.
     */
    interface ActionCallback {
        void perform();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: with an item height of 88 px this is 0 - 44 = -44.
        scrollOffset = 0 - getResources().getDimensionPixelSize(R.dimen.pg_listview_episode_item_height) / 2;
        // Observing with the fragment as lifecycle owner ties delivery to its lifecycle. Each
        // change goes through invokeRefresh, which reloads only when the fragment is resumed.
        AppState.getInstance().getConnectivity().observe(this, new ConnectivityObserver(this));
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // root comes from the superclass call above, so the lookups must follow it.
        episodeList = root.findViewById(R.id.podcast_list);
        // Fixed size tells RecyclerView that adapter changes do not resize the list view itself.
        episodeList.setHasFixedSize(true);
        // The scroll listener calls back into onScrollUp and onScrollDown, which drive the jump
        // buttons.
        episodeList.addOnScrollListener(new RecyclerScrollListener(requireContext(), this));
        bannerView = root.findViewById(R.id.banner_view);
        errorContainer = root.findViewById(R.id.exception_view);
        findPodcastsButton = root.findViewById(R.id.button_find_podcasts);
        episodeList.addItemDecoration(createItemDecoration());

        // The custom manager replaces the default, so scrolling can be locked through
        // scrollEnabled.
        LinearLayoutManager layoutManager = new EpisodeLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        episodeList.setLayoutManager(layoutManager);

        TextView turnOnWifiView = root.findViewById(R.id.turn_on_wifi_view);

        // The layout may not contain the Wi-Fi prompt, so it is wired only when found.
        if (null != turnOnWifiView) {
            turnOnWifiView.setOnClickListener(new WifiClickListener(this));
        }

        // Jump views are bound only here. If supportsJumpButtons is true, the layout must contain
        // jump_top and jump_bottom, otherwise setOnClickListener fails on null.
        if (supportsJumpButtons()) {
            bindJumpButtons(root);
        }

        fabMargin = Math.round(getResources().getDimension(R.dimen.fab_search_margin));

        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_episode_list;
    }

    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    protected abstract EpisodeAdapter getAdapter();

    /**
     * Null or empty means no item is highlighted after episodes are shown.
     */
    protected String getScrollTargetId() {
        return null;
    }

    protected ViewGroup getErrorContainer() {
        return errorContainer;
    }

    protected View getBannerView() {
        return bannerView;
    }

    protected RecyclerView getRecyclerView() {
        return episodeList;
    }

    /**
     * Any value other than -1 is used as an adapter position by showEpisodes when it is not
     * scrolling to the top.
     */
    protected int getScrollPosition() {
        // Default to -1 (no position to restore).
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the list to fully opaque each time the screen returns.
        getContentRoot().findViewById(R.id.podcast_list).setAlpha(1);

        if (null != getAdapter()) {
            // The 2500 ms delay pushes the adapter refresh out of the resume path.
            getAdapter().refreshDelayed(2500);
        }

        // Loads on every resume; subclasses decide whether that load should also refresh.
        loadEpisodes(shouldAutoRefresh());
    }

    protected boolean shouldAutoRefresh() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels outstanding sharing work so that its callbacks do not run against a paused
        // screen.
        if (null != pendingTask) {
            pendingTask.cancel();
        }

        if (null != progressDialog) {
            progressDialog.dismiss();
        }

        // Also closes the tagged fetch dialog, if one is showing.
        dismissWaitDialog();
    }

    @Override
    public void onDisplayModeChanged(int displayMode) {
        super.onDisplayModeChanged(displayMode);

        // displayMode is used directly as a bottom inset in pixels. With clipToPadding off, rows
        // can scroll under the padded area instead of being cut at it.
        episodeList.setPadding(0, 0, 0, displayMode);
        episodeList.setClipToPadding(false);

        errorContainer.setPadding(0, 0, 0, displayMode);

        // The instanceof check skips the margin update when the button is missing or its parent
        // does not use margin params.
        if (findPodcastsButton != null && findPodcastsButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams
                    = (ViewGroup.MarginLayoutParams) findPodcastsButton.getLayoutParams();
            // Example: a fabMargin of 48 and a displayMode of 120 give margins of 48, 48, 48 and
            // 168.
            layoutParams.setMargins(fabMargin, fabMargin, fabMargin, fabMargin + displayMode);
            findPodcastsButton.requestLayout();
        }

        if (null != jumpTopView) {
            // Casting to RelativeLayout params requires the jump views' parent to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jumpTopView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, displayMode);
        }

        if (null != jumpBottomView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jumpBottomView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, displayMode);
        }
    }

    /**
     * Quietly does nothing before an adapter exists.
     */
    public void updateEpisodeProgress(Episode episode) {
        if (null == getAdapter()) {
            return;
        }

        getAdapter().updateEpisode(episode);
    }

    @Override
    public void onDownloadStateChanged(String episodeId, int status) {
        super.onDownloadStateChanged(episodeId, status);

        if (null == getAdapter()) {
            return;
        }

        // Status 1 goes to onPauseRequested. 2 and 3 refresh only the row's state, while -1 and 5
        // rebind the row and then call onPlayRequested. Any other status is ignored.
        switch (status) {
            case 1:
                onPauseRequested(episodeId);
                break;
            case 2:
            case 3:
                getAdapter().updateItemState(episodeId);
                break;
            case -1:
            case 5:
                getAdapter().updateItem(episodeId);
                onPlayRequested(episodeId);
                break;
            default:
                // Ignore.
        }
    }

    @Override
    public void onDownloadProgress(String episodeId, float progress) {
        if (null == getAdapter()) {
            return;
        }

        getAdapter().updateDownloadProgress(episodeId, progress);
    }

    @Override
    protected boolean refreshPlaybackState() {
        // Skips all work when the superclass reports that it did not refresh.
        if (!super.refreshPlaybackState()) {
            return false;
        }

        FeedItem item = getCurrentItem();
        PlaybackStateCompat state = getPlaybackState();

        // Reporting happens before the played check so that the adapter sees the current state
        // first.
        reportPlaybackState(item, state);

        if (hidesPlayedEpisodes() && state.getState() == PlaybackStateCompat.STATE_STOPPED) {
            if (item instanceof Episode) {
                long position = state.getPosition();

                // Treats a stop within 15 seconds of the end as finished. Example: a duration of
                // 600000 ms gives a threshold of 585000, so a position of 590000 updates the row.
                if (position > ((Episode) item).getDuration() - 15 * 1000) {
                    updateEpisodeProgress((Episode) item);
                }
            }
        }

        // Download rows are refreshed after every successful playback refresh.
        refreshDownloads();
        return true;
    }

    @Override
    public void onEpisodesRemoved(List<String> episodeIds) {
        super.onEpisodesRemoved(episodeIds);

        EpisodeAdapter adapter = getAdapter();

        if (null == adapter) {
            return;
        }

        // A null list means the removed items are unknown, so the whole adapter is rebound;
        // otherwise only the named rows are.
        if (episodeIds == null) {
            adapter.notifyDataSetChanged();
        } else {
            for (String episodeId : episodeIds) {
                adapter.updateItem(episodeId);
            }
        }
    }

    @Override
    public void onEpisodeStatesUpdated(Set<String> ids) {
        if (null == getAdapter()) {
            return;
        }

        List<FeedItem> items = getAdapter().getItems();

        // Reloads at most once, as soon as any shown item's id is in the set; an empty set never
        // reloads.
        for (FeedItem item : items) {
            if (ids.contains(item.getId())) {
                loadEpisodes(false);
                break;
            }
        }
    }

    protected void reportPlaybackState(FeedItem item, PlaybackStateCompat state) {
        EpisodeAdapter adapter = getAdapter();

        if (null == adapter) {
            return;
        }

        // With no current item, the adapter's playback marker is cleared but the raw state is
        // kept.
        if (null == item) {
            adapter.setPlaybackState(null, state.getState(), 0);
            return;
        }

        switch (state.getState()) {
            // Only these active states keep the item's id and position on its row; every other
            // state clears the marker.
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_PLAYING:
                adapter.setPlaybackState(item.getId(), state.getState(), state.getPosition());
                break;
            case PlaybackStateCompat.STATE_NONE:
                // STATE_NONE still records the episode as current before clearing the playback
                // marker.
                if (item instanceof Episode) {
                    adapter.setCurrentEpisode((Episode) item);
                }

                adapter.setPlaybackState(null, state.getState(), 0);
                break;
            default:
                adapter.setPlaybackState(null, state.getState(), 0);
                break;
        }
    }

    protected void startCreatingLinks(List<Episode> episodes) {
        // Null or empty input starts nothing and shows no dialog.
        if (null == episodes || episodes.isEmpty()) {
            return;
        }

        // Only one share task runs at a time; a new request cancels the previous one.
        if (null != pendingTask) {
            pendingTask.cancel();
        }

        showProgressDialog();
        // The task reports back through startShareIntent on success or showShareError on failure.
        pendingTask = ShareUtils.createLinksTask(requireContext(), episodes,
                this::startShareIntent, this::showShareError);
    }

    private void startShareIntent(Intent shareIntent) {
        // The progress dialog is closed before the share activity starts.
        progressDialog.dismiss();
        ContextCompat.startActivity(requireContext(), shareIntent, null);
    }

    private void showShareError(Exception ex) {
        Logger.error("PodcastGuru", "Error while trying to share episodes", ex);
        progressDialog.dismiss();
        View root = getContentRoot();

        // A ShareException gets the plain error text; any other exception also adds a line asking
        // the user to retry on the network.
        if (ex instanceof ShareUtils.ShareException) {
            SnackbarUtils.show(
                    Snackbar.make(root, R.string.error_sharing_content, Snackbar.LENGTH_SHORT),
                    0,
                    getHostDisplayMode());
        } else {
            String msg = getString(R.string.error_sharing_content) + "\n"
                    + getString(R.string.error_network_try_again);
            SnackbarUtils.show(
                    Snackbar.make(root, msg, Snackbar.LENGTH_SHORT),
                    0,
                    getHostDisplayMode());
        }
    }

    public abstract boolean hidesPlayedEpisodes();

    /**
     * While offline this removes non-Episode items and episodes the local store reports
     * unavailable, and it does so in the caller's list itself. Online the list is not filtered.
     */
    protected void showEpisodes(List<FeedItem> podcastList, boolean scrollToTop) {
        // Without a context the fragment is detached, so the list is left untouched.
        if (null == getContext()) {
            // We are not ready; return
            return;
        }

        // Any fetch wait dialog is closed before results are shown.
        dismissWaitDialog();

        if (AppState.getInstance().isOffline()) {
            Iterator<FeedItem> it = podcastList.iterator();

            while (it.hasNext()) {
                FeedItem item = it.next();

                if (!(item instanceof Episode)) {
                    it.remove();
                    continue;
                }

                if (!LocalEpisodeStore.get(getContext()).isAvailable((Episode) item)) {
                    it.remove();
                }
            }
        }

        // Filtering into a new list keeps played episodes in podcastList, so the empty checks
        // below can tell whether everything was hidden or nothing was there.
        List<FeedItem> filteredList = new ArrayList<>();

        if (hidesPlayedEpisodes()) {
            for (FeedItem item : podcastList) {
                // Only Episode items can be hidden; other FeedItems always pass.
                if (item instanceof Episode && ((Episode) item).isPlayed()) {
                    continue;
                }
                filteredList.add(item);
            }
        } else {
            filteredList.addAll(podcastList);
        }

        setEpisodes(filteredList);

        // Scrolling to the top also tells the host activity, if it implements ActivityCallback.
        if (scrollToTop) {
            episodeList.scrollToPosition(0);

            FragmentActivity activity = getActivity();

            if (activity instanceof ActivityCallback) {
                ((ActivityCallback) activity).onEpisodesShown();
            }
        } else {
            int pos = getScrollPosition();

            // -1 means there is no position to restore. Example: position 12 with scrollOffset -44
            // lands on row 12 and then scrolls back 44 px.
            if (pos != -1) {
                episodeList.scrollToPosition(pos);
                episodeList.scrollBy(0, scrollOffset);
            }
        }

        // Select the scroll target after a short delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 150 ms after setEpisodes so that the adapter holds the new items when the
                // lookup is made.
                String id = getScrollTargetId();
                if (!TextUtils.isEmpty(id)) {
                    int index = getAdapter().indexOf(id);
                    if (index != -1) {
                        FeedItem item = getAdapter().getItems().get(index);
                        getPlaylistHelper().highlightItem(item);
                    }
                }
            }
        }, 150);

        // An empty list offline shows the subclass's empty state. Items that exist but are all
        // played show the show-all prompt. An empty list online is left to updateEmptyView below.
        if (filteredList.isEmpty()) {
            if (podcastList.isEmpty()) {
                if (AppState.getInstance().isOffline()) {
                    showEmptyState();
                }
            } else {
                showAllHiddenError();
            }
        }

        // Online, the subclass updates the empty view; offline, the banner is always hidden.
        if (!AppState.getInstance().isOffline()) {
            updateEmptyView();
        } else {
            EpisodeUtils.setBannerVisible(getBannerView(), false);
        }
    }

    private void showAllHiddenError() {
        LayoutInflater inflater = getLayoutInflater();

        // The error view is inflated against the content root only for its layout params;
        // showContainerView attaches it to the error container.
        View root = inflater.inflate(R.layout.component_error_container, getContentRoot(), false);

        TextView header = root.findViewById(R.id.error_header);
        header.setText(R.string.error_all_episodes_hidden);

        TextView tip = root.findViewById(R.id.error_tip);
        tip.setText(R.string.error_tip_show_all);

        Button button = root.findViewById(R.id.error_button);
        button.setText(R.string.show_all);
        button.setOnClickListener(new ShowAllClickListener(this));

        showContainerView(root);
    }

    static class ShowAllClickListener implements View.OnClickListener {
        private final BaseSequentialEpisodeListFragment host;

        ShowAllClickListener(BaseSequentialEpisodeListFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            onShowAllClick(host, v);
        }
    }

    public static void onShowAllClick(BaseSequentialEpisodeListFragment host, View v) {
        showAllEpisodes(host);
    }

    /**
     * Hides the loading indicator and reloads without refreshing.
     */
    private static void showAllEpisodes(BaseSequentialEpisodeListFragment host) {
        host.setLoadingVisible(false);
        host.loadEpisodes(false);
    }

    protected abstract void loadEpisodes(boolean refresh);

    public abstract void setEpisodes(List<FeedItem> episodes);

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        getAdapter().refreshDelayed(200);
    }

    /**
     * Used by subclasses for custom errors. The view fills the error container through
     * showContainerView.
     */
    protected void showErrorView(String title, String tip, ActionCallback callback) {
        RelativeLayout errorView = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.component_error_container, getErrorContainer(), false);

        // Keep the content at the top.
        errorView.setGravity(Gravity.TOP);

        TextView titleView = errorView.findViewById(R.id.error_header);
        titleView.setText(title);
        TextView tipView = errorView.findViewById(R.id.error_tip);
        tipView.setText(tip);
        Button button = errorView.findViewById(R.id.error_button);

        // A null callback hides the button, leaving only text.
        if (callback != null) {
            button.setOnClickListener(new ActionClickListener(callback));
        } else {
            button.setVisibility(View.GONE);
        }

        showContainerView(errorView);
    }

    static class ActionClickListener implements View.OnClickListener {
        private final ActionCallback callback;

        private ActionClickListener(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            runAction(callback, v);
        }
    }

    public static void runAction(ActionCallback callback, View v) {
        callback.perform();
    }

    /**
     * Replaces any earlier error view, so the container holds one view at a time, and hides the
     * list while it is shown.
     */
    public void showContainerView(View view) {
        episodeList.setVisibility(View.GONE);
        errorContainer.removeAllViews();
        errorContainer.addView(view);
        errorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadingIdsChanged(String[] episodeIds) {
        if (null == getAdapter()) {
            return;
        }

        getAdapter().setDownloadingIds(episodeIds);
    }

    public void scrollToBottom() {
        // Returns early if no adapter is attached yet.
        RecyclerView.Adapter adapter = episodeList.getAdapter();
        if (null == adapter) {
            return;
        }

        LinearLayoutManager manager = (LinearLayoutManager) episodeList.getLayoutManager();
        // Offset 0 puts the last item's top edge at the list's top edge.
        manager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    public void scrollToTop() {
        LinearLayoutManager manager = (LinearLayoutManager) episodeList.getLayoutManager();
        manager.scrollToPositionWithOffset(0, 0);
    }

    protected abstract void updateEmptyView();

    protected abstract void showEmptyState();

    protected boolean supportsJumpButtons() {
        return true;
    }

    /**
     * Top uses an anonymous listener, while bottom uses the static JumpBottomClickListener; both
     * scroll and then fade the buttons out.
     */
    private void bindJumpButtons(View root) {
        jumpTopView = root.findViewById(R.id.jump_top);
        jumpBottomView = root.findViewById(R.id.jump_bottom);

        jumpTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
                hideJumpButtons();
            }
        });

        jumpBottomView.setOnClickListener(new JumpBottomClickListener(this));
    }

    static class JumpBottomClickListener implements View.OnClickListener {
        private final BaseSequentialEpisodeListFragment host;

        JumpBottomClickListener(BaseSequentialEpisodeListFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            invokeShowLast(host, v);
        }
    }

    public static void invokeShowLast(BaseSequentialEpisodeListFragment host, View v) {
        onShowLastClick(host, v);
    }

    private static void onShowLastClick(BaseSequentialEpisodeListFragment host, View v) {
        host.scrollToBottom();
        host.hideJumpButtons();
    }

    @Override
    public void hideJumpButtons() {
        // Without this guard the fades would get the unbound null views.
        if (!supportsJumpButtons()) {
            return;
        }

        AnimationUtils2.fadeOut(jumpTopView, 300, 50);
        AnimationUtils2.fadeOut(jumpBottomView, 300, 50);
    }

    @Override
    public void onScrollDown() {
        if (!supportsJumpButtons()) {
            return;
        }

        // Fades in only when no jump button is visible. If the top one was showing, the buttons
        // swap at once with full opacity, so no fade flickers during a direction change.
        if (jumpTopView.getVisibility() == View.GONE) {
            AnimationUtils2.fadeIn(jumpBottomView, 300, 50);
        } else {
            jumpBottomView.setVisibility(View.VISIBLE);
            jumpBottomView.setAlpha(1f);
        }

        jumpTopView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollUp() {
        if (!supportsJumpButtons()) {
            return;
        }

        // Mirror of onScrollDown: the top button shows and the bottom one hides.
        if (jumpBottomView.getVisibility() == View.GONE) {
            AnimationUtils2.fadeIn(jumpTopView, 300, 50);
        } else {
            jumpTopView.setVisibility(View.VISIBLE);
            jumpTopView.setAlpha(1f);
        }

        jumpBottomView.setVisibility(View.GONE);
    }

    public interface LoadingListener {
        void onLoadingChanged(boolean loading);
    }

    protected void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getString(R.string.creating_links));
        progressDialog.setIndeterminate(true);
        // Not cancelable by back or outside touch, so the Cancel button is the only way to stop
        // the task early.
        progressDialog.setCancelable(false);

        // Cancel goes through cancelPendingTask, which cancels the task and then closes the
        // dialog.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel),
                new CancelClickListener(this));

        progressDialog.show();
    }

    protected void showCancelableWait() {
        if (getActivity() == null) {
            return;
        }

        // The fixed tag keeps this to a single wait dialog; lookups and dismissals use the same
        // tag.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("CancelAsyncDialogFragment") != null) {
            // Already showing.
            return;
        }

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.please_wait);
        args.putInt("messageId", R.string.fetching_episodes);

        // Shown only while resumed, because showing a dialog fragment after state is saved can
        // throw.
        if (isResumed()) {
            CancelAsyncDialogFragment
                    .newInstance(args, this)
                    .show(getActivity().getSupportFragmentManager(), "CancelAsyncDialogFragment");
        }
    }

    @Override
    protected List getItems() {
        return getAdapter().getItems();
    }

    @Override
    public void onCancelRequested() {
        // Subclass work is cancelled first, then the wait dialog is closed, then the screen goes
        // back.
        onCancelWork();

        CancelAsyncDialogFragment fragment =
                (CancelAsyncDialogFragment) requireActivity().getSupportFragmentManager()
                        .findFragmentByTag("CancelAsyncDialogFragment");

        if (null != fragment) {
            fragment.dismiss();
        }

        requireActivity().onBackPressed();
    }

    protected abstract void onCancelWork();

    protected ActionMode startSelectionMode() {
        // Enables the list and refreshes rows before the action mode starts. The cast requires an
        // AppCompatActivity host.
        setEnabled(true);
        getAdapter().refreshDelayed(200);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();

        return activity.startSupportActionMode(getActionModeCallback());
    }

    protected abstract ActionMode.Callback getActionModeCallback();

    protected int calculateColumnCount() {
        Resources resources = requireActivity().getResources();
        // Divides the screen height in pixels by the pixel size of 110dp. Example: 1920 / 330
        // gives 6, because integer division drops the remainder.
        int availableSpace = resources.getDisplayMetrics().heightPixels;
        // Number of 110dp rows that fit the screen height.
        int containerHeight = CurrencyCodeProvider.dpToPx(requireContext(), 110);
        return availableSpace / containerHeight;
    }

    public static void invokeRefresh(BaseSequentialEpisodeListFragment host, Boolean result) {
        refreshAfterChange(host, result);
    }

    private static void refreshAfterChange(BaseSequentialEpisodeListFragment host, Boolean result) {
        // The connectivity value is not used; any change reloads, but only while resumed.
        if (!host.isResumed()) {
            return;
        }

        host.loadEpisodes(false);
        // Rebinds all rows too, so state that depends on connectivity is redrawn.
        host.getAdapter().notifyDataSetChanged();
    }

    protected void dismissWaitDialog() {
        // A null activity means the fragment is detached, with no fragment manager to search.
        if (null == getActivity()) {
            return;
        }

        CancelAsyncDialogFragment fragment
                = (CancelAsyncDialogFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(
                "CancelAsyncDialogFragment");

        if (null != fragment) {
            fragment.dismiss();
        }
    }

    private void openWifiSettings(View view) {
        // Opens the system Wi-Fi settings screen by its action string.
        startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }

    static class WifiClickListener implements View.OnClickListener {
        private final BaseSequentialEpisodeListFragment host;

        WifiClickListener(BaseSequentialEpisodeListFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            invokeOpenWifi(host, v);
        }
    }

    public static void invokeOpenWifi(BaseSequentialEpisodeListFragment host, View v) {
        host.openWifiSettings(v);
    }

    /**
     * Static nested class holding the fragment explicitly; every change is routed to
     * invokeRefresh.
     */
    private static class ConnectivityObserver implements Observer<Boolean> {

        private final BaseSequentialEpisodeListFragment host;

        private ConnectivityObserver(BaseSequentialEpisodeListFragment host) {
            this.host = host;
        }

        @Override
        public void onChanged(Boolean result) {
            invokeRefresh(host, result);
        }

    }

    protected abstract void setLoadingVisible(boolean visible);

    /**
     * Cancels first, then dismisses, so the task stops even though the dialog itself cannot be
     * cancelled.
     */
    private static void cancelPendingTask(BaseSequentialEpisodeListFragment host,
                                          DialogInterface dialog, int which) {
        if (null != host.pendingTask) {
            host.pendingTask.cancel();
        }

        dialog.dismiss();
    }

    public static void invokeStartShare(BaseSequentialEpisodeListFragment host, Intent intent) {
        host.startShareIntent(intent);
    }

    public static void invokeShareError(BaseSequentialEpisodeListFragment host, Exception p) {
        host.showShareError(p);
    }

    public static void invokeCancelPending(BaseSequentialEpisodeListFragment host,
                                           DialogInterface di, int which) {
        cancelPendingTask(host, di, which);
    }

    private static class CancelClickListener implements DialogInterface.OnClickListener {

        private final BaseSequentialEpisodeListFragment host;

        private CancelClickListener(BaseSequentialEpisodeListFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            invokeCancelPending(host, dialog, which);
        }

    }
}
