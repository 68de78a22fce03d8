/*
 * Shows a paged, two-column grid of Podchaser lists tied to one episode, podcast or user, with a
 * full-width header naming that subject at the top. A factory method stores the subject in the
 * arguments, onCreate reads it back, and onViewCreated sets up the grid and starts the first load.
 * loadLists requests pages of 50 through the Podchaser manager. onListsLoaded builds the
 * header-plus-lists adapter from the first page and appends later pages, and the adapter's
 * load-more callback calls loadLists again. The loading flag and the paging field are shared by
 * these steps and keep requests one at a time and in page order.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.PodchaserListActivity;
import com.dranerex.podcastguru.activity.PodchaserUserActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.List;

import unnamed.SortDirection;
import unnamed.PodcastHeader;
import unnamed.EpisodeFilter;
import unnamed.DebugLogger;
import unnamed.PageInfo;
import unnamed.HtmlText;
import unnamed.ItemsHolder;
import unnamed.Analytics;
import unnamed.FragmentCallback;
import unnamed.ApiError;
import unnamed.PodchaserListsAdapter;
import unnamed.AsyncResultHandler;
import unnamed.MiniPlayerInsetListener;
import unnamed.LabelSet;
import com.bumptech.glide.Glide;

public class ListOfPodchaserListsFragment extends BaseFragment implements MiniPlayerInsetListener {
    private ProgressBar loadingProgress;
    private ProgressBar topLoadingProgress;
    private View emptyStateView;
    private RecyclerView recyclerView;
    /**
     * Holds only the list rows, kept apart from concatAdapter so that later pages can be appended
     * to it directly.
     */
    private PodchaserListsAdapter listsAdapter;
    private Episode episode;
    private Podcast podcast;
    private LabelSet user;
    /**
     * Page info of the last accepted response; null means nothing has loaded yet, so the next
     * request asks for page 0.
     */
    private PageInfo paging;
    /**
     * Header plus lists; stays null until the first non-empty page arrives, and showProgress uses
     * that to choose between the full-screen and the top spinner.
     */
    private ConcatAdapter concatAdapter;

    /**
     * True while a request is in flight; loadLists returns early while it is set, so repeated
     * load-more calls cannot start a second request for the same page.
     */
    private boolean loading;

    public ListOfPodchaserListsFragment() {
        // Required empty public constructor
    }

    /**
     * Each factory stores exactly one subject under its own key; onCreate reads all three keys, so
     * the two that were not set stay null.
     */
    public static ListOfPodchaserListsFragment newInstanceForUser(LabelSet user) {
        ListOfPodchaserListsFragment fragment = new ListOfPodchaserListsFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_USER", user);
        fragment.setArguments(args);
        return fragment;
    }

    public static ListOfPodchaserListsFragment newInstanceForEpisode(Episode episode) {
        ListOfPodchaserListsFragment fragment = new ListOfPodchaserListsFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_EPISODE", episode);
        fragment.setArguments(args);
        return fragment;
    }

    public static ListOfPodchaserListsFragment newInstanceForPodcast(Podcast podcast) {
        ListOfPodchaserListsFragment fragment = new ListOfPodchaserListsFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_PODCAST", podcast);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the loading flag so that a later load-more or retry can run again; lists already on
     * screen stay in place.
     */
    private void onLoadFailed(Context context) {
        loading = false;
        hideProgress();
        Toast.makeText(context, R.string.cant_load_lists, Toast.LENGTH_SHORT).show();
    }

    /**
     * The empty view and the grid are shown in turn, never both at once.
     */
    private void setEmptyVisible(boolean empty) {
        emptyStateView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMiniPlayerInsetChanged(int playbackViewHeight) {
        // Only the bottom padding changes, set to the mini player's height, so the last rows can
        // scroll clear of the player bar.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), playbackViewHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            episode = (Episode) getArguments().getParcelable("KEY_EPISODE");
            podcast = (Podcast) getArguments().getParcelable("KEY_PODCAST");
            user = (LabelSet) getArguments().getSerializable("KEY_USER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_podchaser_lists_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "ListOfPodchaserLists");
    }

    /**
     * Before the first page the grid is empty, so the large spinner is used; once concatAdapter
     * exists, the small top spinner keeps the lists already shown visible.
     */
    private void showProgress() {
        if (concatAdapter == null) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            topLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        loadingProgress.setVisibility(View.GONE);
        topLoadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progress_loading);
        topLoadingProgress = (ProgressBar)view.findViewById(R.id.top_progress_loading);
        emptyStateView = view.findViewById(R.id.empty_state_view);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        View retryButton = view.findViewById(R.id.button_retry);
        // Retry drops the adapter and paging so the load starts over from page 0 with the
        // full-screen spinner; the old adapter stays on the RecyclerView until the new first page
        // replaces it.
        retryButton.setOnClickListener(v -> {
            setEmptyVisible(false);
            concatAdapter = null;
            paging = null;
            loadLists();
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Position 0 is the header, the first item of the ConcatAdapter, so it spans both columns
        // while every list takes one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        loadLists();
    }

    private void loadLists() {
        if (loading) {
            return;
        }

        // Stops once the last response said there are no more pages, so further scrolling to the
        // end requests nothing.
        if (paging != null && !paging.hasMore()) {
            return;
        }

        if (episode == null && podcast == null && user == null) {
            DebugLogger.error("PodcastGuru", "ListOfPodchaserListsFragment: no podcast " +
                    "or episode or user specified");
            return;
        }

        // The fragment may already be detached when load-more fires; the context taken here is
        // later used for the error toast.
        if (getContext() == null) {
            return;
        }

        Context context = getContext();

        loading = true;
        showProgress();

        // Pages hold 50 lists, newest first; the page number follows the last accepted response,
        // e.g. after page 0 the next request asks for page 1.
        EpisodeFilter filter;
        if (paging == null) {
            filter = new EpisodeFilter(50, 0, SortDirection.DESC);
        } else {
            filter = new EpisodeFilter(50, paging.getPage() + 1, SortDirection.DESC);
        }

        FragmentCallback<ApiError> onError = new FragmentCallback<>(this,
                error -> onLoadFailed(context));

        // The result's items are the lists, and its primary value is the page info that
        // onListsLoaded stores in the paging field.
        AsyncResultHandler<ItemsHolder> onSuccess = new AsyncResultHandler<>(this, result -> {
            if (result != null) {
                onListsLoaded(result.getItems(), result.getPrimary());
            }
        });

        // Episode is checked before podcast and user; the factory methods set only one of them.
        if (episode != null) {
            getPodchaserManager().loadEpisodeLists(episode, filter, onSuccess, onError);
        } else if (podcast != null) {
            getPodchaserManager().loadPodcastLists(podcast, filter, onSuccess, onError);
        } else if (user != null) {
            getPodchaserManager().loadUserLists(user.getTitle(), filter, onSuccess, onError);
        } else { // Shouldn't happen
            DebugLogger.error("PodcastGuru", "loadLists failed: no podcast/episode/user");
        }
    }

    private Spanned featuringTitle(Context context, String name) {
        // A null or empty name becomes a dash; otherwise it is HTML-escaped before being bolded,
        // so "Tom & Jerry" becomes "Tom &amp; Jerry" and is not read as markup when the
        // lists_featuring text is parsed.
        String safeName = TextUtils.isEmpty(name) ? "-" : TextUtils.htmlEncode(name);
        return HtmlText.fromHtml(String.format(context.getString(R.string.lists_featuring),
                "<b>" + safeName + "</b>"));
    }

    /**
     * Same escaping and bolding as featuringTitle, but the lists_by string is used.
     */
    private Spanned byTitle(Context context, String name) {
        String safeName = TextUtils.isEmpty(name) ? "-" : TextUtils.htmlEncode(name);
        return HtmlText.fromHtml(String.format(context.getString(R.string.lists_by),
                "<b>" + safeName + "</b>"));
    }

    /**
     * The paging parameter is the response's page info and shadows the field of the same name.
     */
    private void onListsLoaded(List<PodcastHeader> lists, PageInfo paging) {
        loading = false;
        hideProgress();
        // A null list changes nothing beyond hiding the spinners.
        if (lists != null) {
            Context context = getContext();
            if (context == null) {
                return;
            }

            // Ignore a later page arriving after the lists were reset
            if (this.paging != null || paging == null || paging.getPage() == 0) {
                // A response is kept when the field is already set, when it has no page info, or
                // when it is page 0; e.g. just after a retry the field is null, so a late page-2
                // reply is dropped but a fresh page-0 reply is stored.
                this.paging = paging;
                if (concatAdapter == null) {
                    // An empty first page shows the empty state with its retry button instead of
                    // an empty grid.
                    if (lists.isEmpty()) {
                        setEmptyVisible(true);
                        return;
                    }
                    PodchaserListsAdapter.Listener listener = new PodchaserListsAdapter.Listener() {
                        @Override
                        public void onLoadMore() {
                            // Asks for the next page; the guards in loadLists drop the call while
                            // a load is running or when no pages remain.
                            loadLists();
                        }

                        @Override
                        public void onUserClick(LabelSet user) {
                            Intent intent = PodchaserUserActivity.createIntent(requireContext(),
                                    user);
                            startActivity(intent);
                        }

                        @Override
                        public void onListClick(PodcastHeader list) {
                            if (list != null) {
                               Intent intent = PodchaserListActivity.createIntent(requireContext(),
                                       list);
                               startActivity(intent);
                            }
                        }
                    };
                    listsAdapter = new PodchaserListsAdapter(lists, listener);
                    // The header goes first so that position 0 in the span lookup matches it.
                    concatAdapter = new ConcatAdapter(buildHeader(context), listsAdapter);
                    recyclerView.setAdapter(concatAdapter);
                } else {
                    // Later pages are appended to the existing lists adapter rather than
                    // rebuilding the grid.
                    listsAdapter.addLists(lists, true);
                }
            }
        }
    }

    /**
     * Builds the header from the subject, checking podcast first, then episode, then user; the
     * podcast header uses the owner name and artwork, and the episode header uses its title and
     * track art. Returns null only when no subject is set, a case loadLists already rules out
     * before any response.
     */
    private HeaderAdapter buildHeader(Context context) {
        if (podcast != null) {
            return new HeaderAdapter(featuringTitle(context, podcast.getOwner()), podcast.getArtworkUrl());
        } else if (episode != null) {
            return new HeaderAdapter(featuringTitle(context, episode.getTitle()), episode.getTrackArtUri());
        } else if (user != null) {
            return new HeaderAdapter(byTitle(context, user.getDisplayName()), user.getDescription());
        }
        return null;
    }

    /**
     * Single-row adapter for the title and image at the top of the grid; Glide falls back to the
     * no_album_art drawable when the image cannot be loaded.
     */
    private static class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {
        private final CharSequence title;
        private final String imageUrl;

        HeaderAdapter(CharSequence title, String imageUrl) {
            this.title = title;
            this.imageUrl = imageUrl;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        private static class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView albumArtView;

            HeaderViewHolder(View view) {
                super(view);
                titleView = (TextView)view.findViewById(R.id.entity_title);
                albumArtView = (ImageView)view.findViewById(R.id.album_art);
            }
        }

        @NonNull
        @Override
        public HeaderAdapter.HeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                 int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.component_lists_header, parent, false);
            return new HeaderAdapter.HeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HeaderViewHolder holder, int position) {
            holder.titleView.setText(title);
            Glide.with(holder.albumArtView.getContext())
                    .load(imageUrl)
                    .error(R.drawable.no_album_art)
                    .into(holder.albumArtView);
        }
    }
}
