/*
 * Shows the user's subscribed podcasts as a draggable grid and keeps it in step with a
 * fragment-scoped view model. Each value of the filtered podcast list observed in onCreateView
 * goes to updatePodcasts. That method shows a welcome view or an offline view, builds the adapter
 * the first time, or updates it in place, and then syncs the genre chips and the options menu.
 * When the adapter reports a selection start, a contextual action mode opens; its items either
 * unsubscribe the selection or pass it to setPodcasts. setPodcasts keeps the list in mPodcasts and
 * routes, through a playlist picker or a create dialog, to handlePlaylistInfo. The options menu
 * drives sorting, the genre filter, new-episode badges, a background refresh and feed import
 * through mFeedImporter.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dranerex.kitchensink.dialog.ProgressDialogFragment;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EditTagsActivity;
import com.dranerex.podcastguru.dialog.CreatePlaylistDialogFragment;
import com.dranerex.podcastguru.dialog.PlaylistDialogFragment;
import com.dranerex.podcastguru.fragment.base.BasePodcastGridFragment;
import com.dranerex.podcastguru.model.GenreTag;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.worker.CheckNewEpisodesWorker;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.ApiError;
import unnamed.AppComponents;
import unnamed.ConnectionStateRepository;
import unnamed.DebugLogger;
import unnamed.DialogResultListener;
import unnamed.EventObserver;
import unnamed.DragHelper;
import unnamed.ImportPodcastPresenter;
import unnamed.PlaylistModel;
import unnamed.PodcastGridAdapter;
import unnamed.PodcastHelper;
import unnamed.PodcastSettings;
import unnamed.PodcastsViewModel;
import unnamed.ActionModeHost;
import unnamed.SnackbarUtils;
import unnamed.ViewHolderListener;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.lifecycle.Observer;

public class LibraryGridFragment extends BasePodcastGridFragment
        implements DialogResultListener,
                PlaylistDialogFragment.PlaylistListener,
                CreatePlaylistDialogFragment.PlaylistCreatedListener,
                ViewHolderListener,
                ImportPodcastPresenter.AuthListener,
                ActionModeHost {

    /**
     * Created in onCreateView and scoped to this fragment; nearly every other method reads it, so
     * they are meant to run only once the view has been created.
     */
    public PodcastsViewModel mViewModel;
    /**
     * Built in onCreateView over mRootView; updatePodcasts and the filter menu items show or hide
     * it.
     */
    public GenreFilterChips mGenreFilter;
    /**
     * The banner is toggled by updatePodcasts on every list change and is visible only while
     * offline with at least one podcast to show.
     */
    public View mBannerView;
    public ViewGroup mRootView;
    /**
     * Holds the podcasts between the selection and the playlist choice; handlePlaylistInfo reads
     * them when the picker or create dialog reports back.
     */
    public List<Podcast> mPodcasts;
    /**
     * A new helper is made each time setUpAdapter runs and attached to the grid's RecyclerView;
     * onViewRecycled uses it to start drags.
     */
    public ItemTouchHelper mItemTouchHelper;

    /**
     * Set by ActionModeStarter; the count listener given to the adapter in updatePodcasts writes
     * the selection size into its title.
     */
    public ActionMode mActionMode;
    /**
     * True from the start of a selection until finishActionMode or onDestroyActionMode resets it;
     * ActionModeStarter checks it so a second action mode is never started.
     */
    public boolean mSelectionMode;

    // Handles the contextual menu shown while podcasts are selected.
    public final ActionMode.Callback mActionModeCallback =
            new ActionMode.Callback() {

                // Called when the action mode is created; startActionMode() was
                // called
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Inflate a menu resource providing context menu items
                    MenuInflater inflater = requireActivity().getMenuInflater();
                    inflater.inflate(R.menu.cm_fragment_mypodcasts, menu);
                    return true;
                }

                // Called each time the action mode is shown. Always called
                // after onCreateActionMode, but
                // may be called multiple times if the mode is invalidated.
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false; // Return false if nothing is done
                }

                // Called when the user selects a contextual menu item
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Ids other than the two unsubscribe items and add-to-playlist leave result
                    // false, so the action mode does not claim them.
                    boolean result = false;
                    // Both unsubscribe ids take the same path, so either menu entry removes the
                    // selected podcasts.
                    if (item.getItemId() == R.id.unsub
                            || item.getItemId() == R.id.unsub2) {
                        List list = getAdapter().getSelectedPodcasts();
                        // An empty selection keeps the action mode open and shows only a hint, so
                        // the user can still pick items.
                        if (list.isEmpty()) {
                            showToastResource(R.string.select_at_least_one_podcast, Toast.LENGTH_SHORT);
                        } else {
                            // The whole selection is unsubscribed in one store call before the
                            // mode closes, and closing the mode clears the adapter's selection.
                            AppComponents.getInstance().getPodcastListStore(requireContext()).unsubscribePodcasts(list, null, null);
                            finishActionMode();
                        }
                        result = true;
                    } else if (item.getItemId() == R.id.menu_add_to_playlist) {
                        List list = getAdapter().getSelectedPodcasts();
                        if (list.isEmpty()) {
                            showToastResource(R.string.select_at_least_one_podcast, Toast.LENGTH_SHORT);
                        } else {
                            // The selection is read and handed to setPodcasts before
                            // finishActionMode clears it.
                            setPodcasts(list);
                            finishActionMode();
                        }
                        result = true;
                    }
                    return result;
                }

                // Called when the user exits the action mode
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Runs however the mode ends, so resetting mSelectionMode here lets
                    // ActionModeStarter begin a fresh mode next time. The adapter's animations are
                    // paused for 500 ms before its selection is cleared.
                    getAdapter().pauseAnimations(500L);
                    getAdapter().clearSelection();
                    mSelectionMode = false;
                }
            };

    /**
     * Used by updatePodcasts when the filtered list is empty, the user has subscriptions and there
     * is no connection. The view is inflated without attaching to mRootView and is then handed to
     * showErrorContainer.
     */
    public final void showOfflineBanner() {
        View v = getLayoutInflater().inflate(R.layout.component_offline, mRootView, false);
        Button browseOfflineButton = v.findViewById(R.id.button_browse_offline);
        browseOfflineButton.setVisibility(View.VISIBLE);
        browseOfflineButton.setOnClickListener(
                view -> {
                    // With no parent fragment the click is ignored; otherwise the parent is cast
                    // to MyPodcastsFragment and switches to its offline tab.
                    MyPodcastsFragment parent = (MyPodcastsFragment)getParentFragment();
                    if (parent == null) {
                        return;
                    }
                    parent.jumpToOfflineTab();
                });
        showErrorContainer(v);
    }

    /**
     * Given to the adapter via setUpAdapter; whatever view and id the adapter reports, at most one
     * action mode is active at a time.
     */
    public class ActionModeStarter implements PodcastGridAdapter.OnSelectionStartListener {

        @Override
        public boolean onSelectionStart(View v, int id) {
            if (mSelectionMode) {
                // Selection mode is already active
                return true;
            }
            // The flag is set before the mode starts. startSupportActionMode runs the callback's
            // onCreateActionMode, which inflates the contextual menu.
            mSelectionMode = true;
            mActionMode = ((AppCompatActivity) requireActivity())
                    .startSupportActionMode(mActionModeCallback);
            // The title is the selection size as a plain number, e.g. "1". Later updates come from
            // the count listener passed in updatePodcasts.
            mActionMode.setTitle(Integer.toString(getAdapter().getSelectionTracker().getSelectedPositions().size()));
            return true;
        }
    }

    /**
     * Keeps the podcasts to be added and asks for a playlist.
     */
    public final void setPodcasts(List podcasts) {
        // The list is stored first because the count callback may open a dialog, and its result
        // arrives later through onPlaylistSelected or onPlaylistCreated.
        mPodcasts = podcasts;
        AppComponents components = AppComponents.getInstance();
        components.getPlaylistRepository(requireContext()).getCustomPlaylistCount(
                createBoostCallback(),
                (Integer playlistCount) -> {
                    // With zero custom playlists the user goes straight to the create dialog, but
                    // only while the fragment is resumed. With one or more, the picker opens with
                    // this fragment as its listener.
                    if (playlistCount == 0) {
                        if (!isResumed()) {
                            return;
                        }
                        onNewPlaylistRequested();
                    } else {
                        PodcastHelper.showPlaylistPicker(getContext(), this, true, true);
                    }
                },
                err -> { DebugLogger.error("PodcastGuru", "Can't get count of custom playlists", (ApiError) err); });
    }

    /**
     * Dismissal needs no action; confirmation and cancellation are handled in onDialogConfirmed
     * and onDialogCancelled.
     */
    @Override
    public void onDialogDismissed(String tag) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_library;
    }

    @Override
    public String getAnalyticsSource() {
        return null;
    }

    @Override
    public void finishActionMode() {
        // Copes with a missing adapter or action mode, so it can run before the grid or a
        // selection exists. mActionMode.finish() then triggers onDestroyActionMode, which clears
        // the selection again and resets the flag.
        if (getAdapter() != null) {
            getAdapter().clearSelection();
        }
        mSelectionMode = false;
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper is only assigned in setUpAdapter, which is also where this fragment
        // registers with the adapter through setTouchHelper.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onPlaylistCreated(PlaylistModel playlist) {
        // A newly created playlist takes the same path as a picked one, so the kept podcasts are
        // added to it.
        handlePlaylistInfo(playlist.getInfo());
    }

    @Override
    public void onNewPlaylistRequested() {
        CreatePlaylistDialogFragment fragment = CreatePlaylistDialogFragment.newInstance(true);
        fragment.show(getChildFragmentManager(), null);
    }

    @Override
    public void onPlaylistSelected(PlaylistInfo info) {
       handlePlaylistInfo(info);
    }

    /**
     * Adds the kept podcasts to the chosen smart or regular playlist.
     */
    public final void handlePlaylistInfo(final PlaylistInfo info) {
        // When isEnabled is true, only the podcast keys go to the feed manager's smart-playlist
        // call; otherwise the full podcast list goes to fetchEpisodesForPlaylist.
        if (info.isEnabled()) {
            List<String> keys = (List<String>)mPodcasts.stream().map(Podcast::getKey).collect(Collectors.toList());
            getFeedManager().addPodcastsToSmartPlaylist(
                    info.getId(),
                    keys,
                    createBoostCallback(),
                    (err) -> {
                        if (err == null) {
                            // The success toast fills the format string with the playlist's type.
                            showToast(String.format(getString(R.string.playlist_has_updated), info.getType()), Toast.LENGTH_SHORT);
                        } else {
                            showToastResource(R.string.error_add_podcast_to_playlist, Toast.LENGTH_SHORT);
                            DebugLogger.error("PodcastGuru", "Error adding podcasts to smart playlist", err);
                        }
                    });
        } else {
            fetchEpisodesForPlaylist(mPodcasts, info);
        }
    }

    /**
     * Load playlist items and fetch episodes for it.
     */
    public final void fetchEpisodesForPlaylist(List podcasts, final PlaylistInfo playlistInfo) {
        // show progress bar
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance("fetching_episodes", R.string.please_wait, R.string.fetching_episodes, true);
        // The progress dialog is shown before the view model call and dismissed only from its
        // completion callback, so it stays up for the whole fetch.
        fragment.show(getChildFragmentManager(), "ProgressDialogFragment");
        mViewModel.fetchEpisodesForPlaylist(podcasts, playlistInfo, () -> { fragment.dismiss();});
    }

    @Override
    public void onLayoutComplete() {
        // Persists the podcast order the adapter currently holds through the view model.
        mViewModel.savePodcastOrder(getAdapter().getPodcasts());
    }

    public final void updatePodcasts(List podcasts) {
        // Runs for every value of the filtered list. The banner needs both inputs: offline with 3
        // podcasts shows it; offline with 0 hides it, because the empty branch shows the offline
        // view instead; online always hides it.
        boolean isNetworkConnected = ConnectionStateRepository.getInstance().isConnected();
        DebugLogger.debug(
                "PodcastGuru",
                "LibraryGridFragment: updatePodcasts() podcasts.size = " + podcasts.size() +
                        ", isNetworkConnected = " + isNetworkConnected +
                        ", tagToFilter = " + mViewModel.getSelectedTag());
        boolean hasOfflinePodcasts = !isNetworkConnected && !podcasts.isEmpty();

        mBannerView.setVisibility(hasOfflinePodcasts ? View.VISIBLE : View.GONE);
        // An empty list with no subscriptions shows the welcome view. An empty list while online
        // (for example, a filter matched nothing) adds no new view, and an empty list while
        // offline shows the offline view.
        if (podcasts.isEmpty()) {
            if (!mViewModel.hasSubscribedPodcasts()) {
                showErrorContainer(createWelcomeView());
            } else if (!isNetworkConnected) {
                showOfflineBanner();
            }
        } else if (!hasItems()) {
            // Only the first non-empty list builds the adapter; the count listener retitles the
            // action mode with each new selection size, such as "3".
            setUpAdapter(podcasts, new PodcastClickListener(), new ActionModeStarter(),
                    (int count) -> mActionMode.setTitle(Integer.toString(count)));
        } else {
            // The grid already has items.
            showGridView();
            // The latest playlist info is passed along so the badges match the current state.
            getAdapter().updatePodcasts(podcasts, null, mViewModel.getPlaylistInfoLiveData().getValue());
        }

        // Update the genre filter.
        if (mGenreFilter.isVisible() && podcasts.isEmpty()) {
            mGenreFilter.hide();
        } else if (!mGenreFilter.isVisible() && !podcasts.isEmpty() && getUserSettings().isLibraryFilterEnabled()) {
            mGenreFilter.show();
        }

        // Refresh the options menu.
        if (getActivity() != null) {
            // Redraws the menu so onPrepareOptionsMenu can show or hide the sort, badge and filter
            // items for the new item count.
            getActivity().invalidateOptionsMenu();
        }
    }

    public final void setUpAdapter(List podcasts,
                              PodcastGridAdapter.OnPodcastClickListener podcastClickListener,
                              PodcastGridAdapter.OnSelectionStartListener selectionStartListener,
                              PodcastGridAdapter.OnCountChangedListener countListener) {
        // A detached fragment skips setup entirely, so no adapter or touch helper is created.
        if (getActivity() == null) {
            // The fragment is no longer attached to an activity.
            return;
        }

        // The first call creates the adapter and applies the badge setting; later calls only swap
        // the click listener and the data.
        if (!hasItems()) {
            initAdapter(podcasts, podcastClickListener, selectionStartListener, countListener);
            getAdapter().setShowBadges(
                    getUserSettings().isShowNewEpisodeCount());
            // Badge state is applied only if playlist info has already arrived; otherwise the
            // playlist-info observer in onCreateView applies it once it does.
            if (mViewModel.getPlaylistInfoLiveData().getValue() != null) {
                getAdapter().applyBadgeState(mViewModel.getPlaylistInfoLiveData().getValue());
            }

        } else {
            getAdapter().setItemClickListener(podcastClickListener);
            getAdapter().updatePodcasts(podcasts, null, mViewModel.getPlaylistInfoLiveData().getValue());
        }

        showPodcastGrid();

        // Make the items in the grid view draggable.
        DragHelper dragHelper = new DragHelper(getAdapter(), true);
        // A new DragHelper and ItemTouchHelper are attached on every call, and this fragment is
        // registered with the adapter to receive the callback that starts drags.
        mItemTouchHelper = new ItemTouchHelper(dragHelper);
        mItemTouchHelper.attachToRecyclerView(getRecyclerView());
        getAdapter().setTouchHelper(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // With no grid items, every sort, badge and filter entry is hidden.
        if (!hasItems()) {
            // The Refresh menu remains enabled.
            menu.findItem(R.id.menu_sort_alphabetical).setVisible(false);
            menu.findItem(R.id.menu_sort_most_listened).setVisible(false);
            menu.findItem(R.id.menu_sort_newest_first).setVisible(false);
            menu.findItem(R.id.menu_show_new_episode_count).setVisible(false);
            menu.findItem(R.id.menu_hide_new_episode_count).setVisible(false);
            menu.findItem(R.id.menu_show_filter_by_genre).setVisible(false);
            menu.findItem(R.id.menu_hide_filter_by_genre).setVisible(false);
        } else {
            menu.findItem(R.id.menu_sort_alphabetical).setVisible(true);
            menu.findItem(R.id.menu_sort_most_listened).setVisible(true);
            menu.findItem(R.id.menu_sort_newest_first).setVisible(true);

            // Show/hide the "show genre filter" option.
            boolean isAutoDelete = getUserSettings().isLibraryFilterEnabled();
            menu.findItem(R.id.menu_show_filter_by_genre).setVisible(!isAutoDelete);
            menu.findItem(R.id.menu_hide_filter_by_genre).setVisible(isAutoDelete);

            // Exactly one of the badge pair is visible: the one that flips the current setting.
            if (AppComponents.getInstance().getPodcastSettings(requireContext()).isShowNewEpisodeCount()) {
                menu.findItem(R.id.menu_show_new_episode_count).setVisible(false);
                menu.findItem(R.id.menu_hide_new_episode_count).setVisible(true);
            } else {
                menu.findItem(R.id.menu_show_new_episode_count).setVisible(true);
                menu.findItem(R.id.menu_hide_new_episode_count).setVisible(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_library_grid, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true; any other id falls through to the superclass. The sort
        // choices go to the view model and then redraw the menu so its entries reflect the new
        // state.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refreshPodcasts();
            return true;

            case R.id.menu_import_podcast_feed:
                importPodcastFeed();
            return true;

            case R.id.menu_sort_alphabetical:
                mViewModel.setPodcastSortType(PodcastSettings.PodcastSortOrder.ALPHABETICAL);
                requireActivity().invalidateOptionsMenu();
            return true;

            case R.id.menu_sort_most_listened:
                mViewModel.setPodcastSortType(PodcastSettings.PodcastSortOrder.MOST_LISTENED);
                requireActivity().invalidateOptionsMenu();
            return true;

            case R.id.menu_sort_newest_first:
                mViewModel.setPodcastSortType(PodcastSettings.PodcastSortOrder.NEWEST_FIRST);
                requireActivity().invalidateOptionsMenu();
            return true;

            case R.id.menu_show_filter_by_genre: {
                // Turning the filter on needs tag data. With no filter state yet, or an empty tag
                // set, only a toast appears and the setting stays off. Otherwise the last chosen
                // tag is restored in both the view model and the chips.
                Pair<Set<String>, Boolean> stateData = mViewModel.getPodcastFilterState().getValue();
                if (stateData == null || stateData.first.isEmpty()) {
                    Toast.makeText(requireContext(), R.string.add_tags_to_enable_filters, Toast.LENGTH_SHORT).show();
                } else {
                    GenreTag lastSelected = getUserSettings().getLibraryGenreFilter();
                    getUserSettings().setLibraryFilterEnabled(true);
                    mViewModel.setSelectedTag(lastSelected, false);
                    mGenreFilter.show();
                    mGenreFilter.setSelectedTag(lastSelected);
                    requireActivity().invalidateOptionsMenu();
                }
            }
            return true;

            case R.id.menu_hide_filter_by_genre: {
                // Turning the filter off saves the setting, hides the chips and clears the view
                // model's selected tag.
                getUserSettings().setLibraryFilterEnabled(false);
                mGenreFilter.hide();
                mViewModel.setSelectedTag(null, true);
                requireActivity().invalidateOptionsMenu();
            }
            return true;

            case R.id.menu_show_new_episode_count: {
                // The setting is saved first, then the adapter is told and fully redrawn so every
                // visible badge changes at once.
                getUserSettings().setShowNewEpisodeCount(true);
                requireActivity().invalidateOptionsMenu();
                getAdapter().setShowBadges(true);
                getAdapter().notifyDataSetChanged();
            }
            return true;

            case R.id.menu_hide_new_episode_count: {
                getUserSettings().setShowNewEpisodeCount(false);
                requireActivity().invalidateOptionsMenu();
                getAdapter().setShowBadges(false);
                getAdapter().notifyDataSetChanged();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows an update notice and schedules a check for new episodes.
     */
    public final void refreshPodcasts() {
        // The snackbar sits in the coordinator layout and is raised by the parent's bottom
        // padding. The check itself runs as a one-time WorkManager job with
        // CheckNewEpisodesWorker, independent of this fragment's lifecycle.
        SnackbarUtils.show(
                Snackbar.make(mRootView.findViewById(R.id.coordinatorLayout),
                    getString(R.string.podcasts_updating),
                    Snackbar.LENGTH_LONG),
                0,
                getParentBottomPadding()
        );
        WorkManager.getInstance(requireContext()).enqueue(
                new OneTimeWorkRequest.Builder(CheckNewEpisodesWorker.class).build());
    }

    /**
     * Opens the dialog for importing a podcast feed.
     */
    public final void importPodcastFeed() {
        // Any earlier importer is destroyed first, so only one presenter and its dialog are active
        // at a time.
        if (mFeedImporter != null) {
            mFeedImporter.destroy();
        }
        mFeedImporter = new ImportPodcastPresenter(this);
        mFeedImporter.showEmptyImportDialog();
    }

    /**
     * The current importer: replaced by importPodcastFeed and destroyed in onDestroy. The dialog
     * callbacks forward to it only while it is non-null.
     */
    public ImportPodcastPresenter mFeedImporter;

    @Override
    public void onCredentials(Dialog dialog, String username, String password) {
        // Credentials that arrive when no importer exists are dropped.
        if (mFeedImporter == null) {
            return;
        }

        mFeedImporter.onCredentialsSubmitted(dialog, username, password);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null value means the filtered list has not been delivered yet, so the loading state
        // shows until the observer supplies one.
        if (mViewModel.getFilteredPodcasts().getValue() == null) {
            showLoading();
        }
    }

    @Override
    public void onDialogConfirmed(String tag) {
        // Only the import dialog's confirmation loads the feed; other tags are ignored.
        if ("import_dialog".equals(tag)) {
            if (mFeedImporter != null) {
                mFeedImporter.loadFeed();
            }
        }
    }

    @Override
    public void onDialogCancelled(String tag) {
        // Cancelling any dialog, whatever its tag, releases the view model's tasks.
        mViewModel.releaseTasks();
    }

    @Override
    public void onCancel() {
        if (mFeedImporter != null) {
            mFeedImporter.dismissDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModelProvider keeps this view model across configuration changes. The observers
        // below are tied to the view lifecycle and are removed when the view is destroyed.
        mViewModel = new ViewModelProvider(this).get(PodcastsViewModel.class);

        mRootView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        mBannerView = mRootView.findViewById(R.id.banner_view);
        TextView turnOnWifiView = mBannerView.findViewById(R.id.turn_on_wifi_view);
        // The Wi-Fi link is wired only if the banner layout contains it, and it opens the system
        // Wi-Fi settings.
        if (turnOnWifiView != null) {
            turnOnWifiView.setOnClickListener(
                    v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS))
            );
        }

        mViewModel.getFilteredPodcasts().observe(
                getViewLifecycleOwner(),
                (List newPodcasts) -> updatePodcasts(newPodcasts));

        // This observer uses mGenreFilter, which is created further down. LiveData delivers values
        // only once the view lifecycle has started, which is after this method returns.
        mViewModel.getPodcastFilterState().observe(
                getViewLifecycleOwner(),
                (stateData) -> mGenreFilter.updateTags(stateData.first, stateData.second)
        );

        mViewModel.getPlaylistInfoLiveData().observe(
                getViewLifecycleOwner(),
                state -> {
                    // Badges are applied only after the adapter exists; setUpAdapter applies the
                    // latest value when it creates one.
                    if (hasItems()) {
                        getAdapter().applyBadgeState(state);
                    }
                });

        mViewModel.getErrorMessage().observe(
                getViewLifecycleOwner(),
                new EventObserver<Integer>() {
                    @Override
                    public void onValue(Integer value) {
                        // Each error value is a string resource id shown as a long toast; a null
                        // id is skipped.
                        showResourceToast(value);
                    }

                    private void showResourceToast(Integer resourceId) {
                        if (resourceId != null) {
                            Toast.makeText(requireContext(), resourceId, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

        // Chip selections are forwarded to the view model, and the edit action opens
        // EditTagsActivity.
        mGenreFilter = new GenreFilterChips(this, mRootView, new GenreFilterChips.FilterListener() {
            @Override
            public void onTagSelected(GenreTag tag, boolean enabled) {
                mViewModel.setSelectedTag(tag, enabled);
            }

            @Override
            public void onEditTagsClicked() {
                Intent intent = new Intent(getContext(), EditTagsActivity.class);
                startActivity(intent);
            }
        });
        // Starts hidden; updatePodcasts shows it once items arrive and the setting is on.
        mGenreFilter.hide();
        // Restores the tag the view model already holds, which can survive a configuration change.
        mGenreFilter.setSelectedTag(mViewModel.getSelectedTag());
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // View model tasks and any importer are released when the fragment itself is destroyed,
        // not just its view.
        mViewModel.releaseTasks();
        if (mFeedImporter != null) {
            mFeedImporter.destroy();
        }
    }
}
