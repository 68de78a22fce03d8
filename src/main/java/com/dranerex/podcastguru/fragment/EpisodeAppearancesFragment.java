/*
 * Shows a header for one podcast credit above a paged list of the episodes that credit appears in,
 * chaining a header adapter and an episode adapter in a ConcatAdapter. onCreate reads the podcast
 * and credit saved by newInstance, builds both adapters and the EpisodeListViewModel, and observes
 * its loading state and episode results. Each successful result is wrapped as EpisodeItem rows and
 * handed to the base class's onEpisodesLoaded, and binding the last episode row asks for the next
 * page. setEpisodeList fills the episode adapter and wires row clicks and selection to an
 * ActionModeCallback, which reaches this fragment through the static accessors at the end.
 */
package com.dranerex.podcastguru.fragment;

import kotlin.reflect.KProperty;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.fragment.base.BaseSequentialEpisodeListFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import unnamed.Analytics;
import unnamed.DbResult;
import unnamed.EpisodeAdapterBase;
import unnamed.ErrorEvent;
import unnamed.EpisodeItem;
import unnamed.MixedEpisodeListAdapter;
import unnamed.EpisodeListViewModel;
import unnamed.FragmentCallback;
import unnamed.NamedTypeRef;
import unnamed.PlaybackState;
import unnamed.PodcastCreditHeaderAdapter;
import unnamed.PodcastHelper;
import unnamed.PodcastPersonEntry;
import unnamed.MiniPlayerInsetListener;

/**
 * {@link androidx.fragment.app.Fragment} listing the episodes a podcast credit appears in,
 * below a header for that credit.
 */
public class EpisodeAppearancesFragment extends BaseSequentialEpisodeListFragment implements MiniPlayerInsetListener {

    /**
     * Holds only the episode rows. The credit header lives in mCreditHelper, and both are joined
     * in mConcatAdapter, so positions in this adapter never count the header.
     */
    public MixedEpisodeListAdapter mAdapter;
    public PodcastCreditHeaderAdapter mCreditHelper;
    public ConcatAdapter mConcatAdapter;
    public EpisodeListViewModel viewModel;
    /**
     * Assigned when a selection starts. setEpisodeList finishes it before replacing the rows.
     */
    public ActionMode mActionMode;
    public ProgressBar progressBar;
    /**
     * Bound to the looper of the thread that creates the fragment. ActionModeCallback posts its
     * delayed cleanup here.
     */
    public final Handler handler = new Handler();
    /**
     * A single callback instance is returned for every action mode the base class starts through
     * createActionModeCallback.
     */
    public final ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

    @Override
    public EpisodeAdapterBase getEpisodeAdapter() {
        return mAdapter;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_episode_appearances;
    }

    /**
     * The podcast is stored as a Parcelable and the credit as a Serializable, under the keys
     * onCreate reads back. They are kept with the fragment's arguments when it is recreated.
     */
    public static EpisodeAppearancesFragment newInstance(Podcast podcast, PodcastPersonEntry podcastCredit) {
        EpisodeAppearancesFragment fragment = new EpisodeAppearancesFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_PODCAST", podcast);
        args.putSerializable("KEY_PODCAST_CREDIT", podcastCredit);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void showEmptyState() {
        // The empty state is delegated to the credit header adapter; the episode rows are not
        // touched here.
        mCreditHelper.setShowing(true);
    }

    /**
     * These base-class notifications do nothing on this screen.
     */
    @Override
    public void onPodcastUpdated(String podcastId) {

    }

    @Override
    public void onScreenSettingsChanged(PlaybackState playbackState, String key, String value) {

    }

    @Override
    public void onEpisodeUpdated(String episodeId) {
    }

    /**
     * Reloads from the database, while refreshEpisodes asks the view model to refresh and passes
     * along whether the user started it.
     */
    public void reloadEpisodes() {
        viewModel.loadFromDatabase();
    }

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return actionModeCallback;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(requireContext());
    }

    @Override
    public void onPlaylistChanged(String playlistId) {

    }

    @Override
    public void onFetchCancelled() {
        viewModel.cancelRequest();
    }

    @Override
    public void refreshEpisodes(boolean isUserInitiated) {
        viewModel.refresh(isUserInitiated);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments from newInstance are present; both values are read back under the
        // same keys.
        Podcast podcast = getArguments().getParcelable("KEY_PODCAST");
        PodcastPersonEntry podcastCredit = (PodcastPersonEntry) getArguments().getSerializable("KEY_PODCAST_CREDIT");

        Context context = requireContext();
        mAdapter = new MixedEpisodeListAdapter(context, false) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

                // The position here is within mAdapter, not the ConcatAdapter, so the header row
                // does not shift it. KProperty the last episode row asks the view model for the next
                // page.
                if (position == getAdapter(EpisodeAppearancesFragment.this).getItemCount() - 1) {
                    getViewModel(EpisodeAppearancesFragment.this).loadMoreIfNeeded();
                }

            }
        };

        // Tapping the header image opens the podcast's episode screen with a transition that
        // starts from the tapped view.
        Consumer<ImageView> podcastCreditClickListener = (view) -> {
            Intent intent = EpisodeListActivity.createPodcastIntent(EpisodeAppearancesFragment.this.getActivity(), podcast, false);
            PodcastHelper.startActivityWithTransition(intent, EpisodeAppearancesFragment.this.getActivity(), view);
        };

        FragmentCallback callback = new FragmentCallback(this, podcastCreditClickListener);


        mCreditHelper = new PodcastCreditHeaderAdapter(podcast, podcastCredit, callback);

        // The header adapter comes first, so its row sits above every episode row.
        RecyclerView.Adapter[] adapters = new RecyclerView.Adapter[]{mCreditHelper, mAdapter};
        mConcatAdapter = new ConcatAdapter(adapters);

        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes. setPodcast still runs on every onCreate, including after
        // recreation.
        viewModel = new ViewModelProvider(this).get(EpisodeListViewModel.class);
        viewModel.setPodcast(podcast, podcastCredit);

        // Observed with the fragment as owner, so values arrive only once it is started, after
        // onViewCreated has set progressBar. While loading with 0 episode rows, the fetching
        // dialog is shown. With rows already present, for example 20, only the top progress bar
        // appears and the list stays visible. When loading ends, both are hidden.
        viewModel.getLoadingState().observe(this, new androidx.lifecycle.Observer<ErrorEvent<Boolean>>() {
            @Override
            public void onChanged(ErrorEvent<Boolean> loadingEvent) {
                boolean loading = loadingEvent.getValue();
                if (loading) {
                    if(getAdapter(EpisodeAppearancesFragment.this).getItemCount() == 0) {
                        showLoadingState(EpisodeAppearancesFragment.this);
                    } else {
                        getProgressBar(EpisodeAppearancesFragment.this).setVisibility(View.VISIBLE);
                    }
                } else {
                    hideLoading(EpisodeAppearancesFragment.this);
                    getProgressBar(EpisodeAppearancesFragment.this).setVisibility(View.GONE);
                }
            }
        });

        // On success, every episode is wrapped as an EpisodeItem and passed with isEndReached to
        // onEpisodesLoaded. On failure, an error is shown whose button calls
        // refreshEpisodes(false), so the retry is not marked as user-initiated.
        viewModel.getEpisodesLiveData().observe(this, (androidx.lifecycle.Observer<DbResult<EpisodeListViewModel.EpisodeResult>>) episodesResult -> {
            if(episodesResult.isSuccess()) {
                List<EpisodeItem> data = episodesResult.getData().getEpisodes().stream().map(EpisodeItem::new).collect(Collectors.toList());
                onEpisodesLoaded(data, episodesResult.getData().isEndReached());
            } else {
                showErrorWithButton(getString(R.string.error_fetching_episodes), getString(R.string.error_unexpected), () ->
                        refreshEpisodes(false));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "EpisodeAppearances");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.top_progress_loading);

        RecyclerView rv = getRecyclerView();
        // The RecyclerView gets the ConcatAdapter rather than mAdapter, so the header row is
        // rendered too.
        rv.setAdapter(mConcatAdapter);
    }

    @Override
    public void showEmptyMessage() {
        // Clears only the episode rows; the header adapter keeps its content.
        mAdapter.setItems(Collections.emptyList());
    }

    @Override
    public void setEpisodeList(List<EpisodeItem> episodes) {
        // Finishing here runs ActionModeCallback.onDestroyActionMode, which clears the selection
        // and sets a 500 ms animation duration. The 250 ms set below overrides that duration for
        // the new list.
        if (mActionMode != null) {
            mActionMode.finish();
        }

        showContent();

        mAdapter.setItems(episodes);
        mAdapter.setVisibleCount(getVisibleItemCount());
        mAdapter.setAnimationDuration(250L);
        // A new listener replaces the old one on every list update.
        mAdapter.setListener(new EpisodeAdapterBase.Listener() {
            @Override
            public void onSelectionStarted() {
                // A selection made while loading starts no action mode, so no count title or
                // selection menu appears for it.
                if (isLoading()) {
                    return;
                }

                mActionMode = startActionMode();
                mActionMode.setTitle(Integer.toString(mAdapter.getSelectedCount()));
            }

            @Override
            public void onSelectionCountChanged(int count) {
                if (mActionMode != null) {
                    mActionMode.setTitle(Integer.toString(count));
                }
            }

            @Override
            public void onPlayClick(FeedItem item) {
                togglePlayPause(item);
            }

            @Override
            public void onDownloadClick(FeedItem item) {
                // Only FeedItems that are Episode instances are downloaded; any other item is
                // ignored.
                if (item instanceof Episode) {
                    downloadEpisode((Episode) item);
                }
            }

            @Override
            public void onItemClick(View view, EpisodeItem episodeItem) {
                // Rows without a feed item ignore taps.
                if (episodeItem.getFeedItem() != null){
                    openEpisode(EpisodeAppearancesFragment.this, episodeItem.getFeedItem());
                }
            }

            @Override
            public void onArtClick(View view, FeedItem item) {
                // The photo view opens on the item's artwork and title, and findCoverArt supplies
                // the image view within the tapped view.
                PodcastHelper.openPhotoView(getActivity(), item.getArtworkUrl(), item.getTitle(),
                        getCoverArtView(EpisodeAppearancesFragment.this, view));
            }
        });
    }

    private void showContent() {
        getRecyclerView().setVisibility(View.VISIBLE);
        getExceptionContainer().setVisibility(View.GONE);
    }

    /**
     * Draws a divider under each visible row after the rows themselves are drawn.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        public final Drawable dividerDrawable;
        public final Drawable fullLengthDivider;

        public DividerItemDecoration(Context context) {
            dividerDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.divider_fragment_episode_list, null);
            fullLengthDivider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.divider_full_length, null);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // A lone row gets no divider. With zero rows, both loops do nothing.
            if (childCount == 1) return;

            // The first pass finds the tallest row and whether any row differs from an earlier
            // tallest value. For heights 200, 120 and 120, tallest becomes 200 and mixedHeights is
            // true, so the 200 row gets the full-length divider. If all rows are 120, every row
            // gets the normal divider.
            int tallestHeight = -1;
            boolean mixedHeights = false;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if ((tallestHeight > -1) && ((tallestHeight != child.getHeight()))) {
                    mixedHeights = true;
                }

                if (tallestHeight < child.getHeight()) {
                    tallestHeight = child.getHeight();
                }
            }

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // With mixed heights, the tallest rows get the full-length divider
                if (mixedHeights && child.getHeight() == tallestHeight) {
                    drawDivider(c, child, left, right, fullLengthDivider);
                } else {
                    drawDivider(c, child, left, right, dividerDrawable);
                }
            }
        }

        public final void drawDivider(Canvas c, View child, int viewLeft, int viewRight, Drawable drawable) {
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the row's bottom margin, is as tall as the drawable's
            // intrinsic height and spans the padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + drawable.getIntrinsicHeight();

            drawable.setBounds(viewLeft, top, viewRight, bottom);
            drawable.draw(c);
        }
    }


    @Override
    public void setHideListened(boolean hideListened) {
        // The hide-listened setting is kept in the view model's flag, and shouldHidePlayed reads
        // the same flag back.
        viewModel.setFlag(hideListened);
    }


    @Override
    public boolean shouldHidePlayed() {
        return viewModel.isFlag();
    }

    @Override
    public String getSourceId() {
        // A credit with a type yields the appearances text built from the type's name. A missing
        // credit or type falls back to the custom_queue string.
        NamedTypeRef credit = viewModel.getPodcastCredit();
        if(credit != null && credit.getType() != null) {
            return getString(R.string.based_on_episode_appearances_of_person, credit.getType().getName());
        }

        return getString(R.string.custom_queue);
    }


    /**
     * These static accessors let ActionModeCallback and the anonymous classes above reach this
     * fragment's fields and base-class actions.
     */
    public static MixedEpisodeListAdapter getAdapter(EpisodeAppearancesFragment fragment) {
        return fragment.mAdapter;
    }

    public static EpisodeListViewModel getViewModel(EpisodeAppearancesFragment fragment) {
        return fragment.viewModel;
    }

    /**
     * isDownload is passed straight to enqueueEpisodes; ActionModeCallback always passes false.
     */
    public static void queueEpisodesNext(EpisodeAppearancesFragment fragment, List<Episode> episodes, boolean isDownload) {
        fragment.enqueueEpisodes(episodes, isDownload);
    }
    public static void shareEpisodes(EpisodeAppearancesFragment fragment, List<Episode> episodes) {
        fragment.shareEpisodes(episodes);
    }

    public static Handler getHandler(EpisodeAppearancesFragment fragment) {
        return fragment.handler;
    }

    public static void showLoadingState(EpisodeAppearancesFragment fragment) {
        fragment.showFetchingDialog();
    }

    public static ProgressBar getProgressBar(EpisodeAppearancesFragment fragment) {
        return fragment.progressBar;
    }

    public static void hideLoading(EpisodeAppearancesFragment fragment) {
        fragment.dismissFetchingDialog();
    }
    public static void openEpisode(EpisodeAppearancesFragment fragment, FeedItem episode) {
        fragment.handleItemSelected(episode);
    }

    public static ActionMode getActionMode(EpisodeAppearancesFragment fragment) {
        return fragment.mActionMode;
    }

    /**
     * Returns the value just stored, so a caller can assign and use it in one expression.
     */
    public static ActionMode setActionMode(EpisodeAppearancesFragment fragment, ActionMode mActionMode) {
        fragment.mActionMode = mActionMode;
        return mActionMode;
    }

    public static ActionMode startActionMode(EpisodeAppearancesFragment fragment) {
        return fragment.startActionMode();
    }

    public static ImageView getCoverArtView(EpisodeAppearancesFragment fragment, View view) {
        return fragment.findCoverArt(view);
    }

    public static void addToPlaylist(EpisodeAppearancesFragment fragment, List<Episode> episodes) {
        fragment.showPlaylistPicker(episodes);
    }
}
