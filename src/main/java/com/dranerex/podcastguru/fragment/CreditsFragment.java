/*
 * Lists the credits of either one episode or one podcast in a two-column grid under a full-width
 * header, paging through results from getPodchaserManager. The Episode or Podcast arrives as a
 * Parcelable argument; loadPage uses the episode credits call when an episode is present and the
 * podcast credits call otherwise. The grid adapter is built only when the first non-empty page
 * arrives and later pages go to updateCredits, while an empty first page shows the empty-state
 * view with a retry button. paging, isLoading and gridAdapter are the state shared between
 * loading, retry and result handling; retry clears gridAdapter and paging so the next response
 * rebuilds the grid from page 0.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.CreatorActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Comparator;
import java.util.List;

import unnamed.SortDirection;
import unnamed.Identifier;
import unnamed.CreditsHeaderAdapter;
import unnamed.ItemsHolder;
import unnamed.NamedTypeRef;
import unnamed.EpisodeFilter;
import unnamed.DebugLogger;
import unnamed.PageInfo;
import unnamed.PodcastPersonEntry;
import unnamed.Analytics;
import unnamed.MiniPlayerInsetListener;
import unnamed.CreditsAdapter;

public class CreditsFragment extends BaseFragment implements MiniPlayerInsetListener {

    public static final SortDirection SORT_ORDER = SortDirection.DESC;

    public ProgressBar progressBar;
    public ProgressBar topProgressBar;
    public RecyclerView recyclerView;

    public Podcast podcast;
    public Episode episode;
    /**
     * Stays null until a first page with items has been shown; showLoading and handleCredits read
     * null as "no grid yet".
     */
    public ConcatAdapter gridAdapter;
    public CreditsAdapter creditsAdapter;
    public PageInfo paging;
    public boolean isLoading;
    public View emptyStateView;

    public CreditsFragment() {
        // no-arg constructor
    }

    /**
     * Only KEY_EPISODE is set, so podcast stays null and loadPage uses the episode credits call.
     */
    public static CreditsFragment newInstanceForEpisode(Episode episode) {
        CreditsFragment fragment = new CreditsFragment();

        Bundle args = new Bundle();
        args.putParcelable("KEY_EPISODE", episode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only KEY_PODCAST is set, so episode stays null and loadPage uses the podcast credits call.
     */
    public static CreditsFragment newInstanceForPodcast(Podcast podcast) {
        CreditsFragment fragment = new CreditsFragment();

        Bundle args = new Bundle();
        args.putParcelable("KEY_PODCAST", podcast);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomPaddingInPx) {
        recyclerView.setPadding(0, 0, 0, bottomPaddingInPx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            episode = getArguments().getParcelable("KEY_EPISODE");
            podcast = getArguments().getParcelable("KEY_PODCAST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_credits, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "Credits");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_loading);
        topProgressBar = view.findViewById(R.id.top_progress_loading);
        emptyStateView = view.findViewById(R.id.empty_state_view);
        recyclerView = view.findViewById(R.id.recycler_view);

        view.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the empty state and clears gridAdapter and paging, so the next
                // response is handled as a fresh first page and a new adapter is built.
                setEmptyState(false);
                gridAdapter = null;
                paging = null;
                loadPage();
            }

        });

        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header adapter's row and spans both columns; every credit
                // takes one, two per row.
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(glm);

        loadPage();
    }

    private void setEmptyState(boolean isEmptyState) {
        emptyStateView.setVisibility(isEmptyState ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmptyState ? View.GONE : View.VISIBLE);
    }

    public final CreditsHeaderAdapter.HeaderInfo buildHeader() {
        // A podcast takes precedence when both are set; the podcast header shows owner, title and
        // artwork, the episode header shows title, collection name and track art, and with neither
        // the header gets null.
        if (podcast != null) {
            return new CreditsHeaderAdapter.HeaderInfo(podcast.getOwner(), podcast.getTitle(), podcast.getArtworkUrl());
        } else if (episode != null) {
            return new CreditsHeaderAdapter.HeaderInfo(episode.getTitle(), episode.getCollectionName(), episode.getTrackArtUri());
        }
        return null;
    }

    public final void loadPage() {
        if (isLoading || (paging != null && !paging.hasMore())) {
            return;
        }

        // With neither argument there is nothing to load; the error is logged and isLoading stays
        // false.
        if (episode == null && podcast == null) {
            DebugLogger.error("PodcastGuru", "CreatorsFragment: no podcast or episode specified");
            return;
        }

        final Context context = getContext();
        if (context == null) {
            return;
        }

        isLoading = true;
        showLoading();
        EpisodeFilter filter;
        // The first call asks for page 0 with 50 items, later calls for paging.getPage() + 1, e.g.
        // page 1 accepted gives page 2 next.
        if (paging == null) {
            filter = new EpisodeFilter(50, 0, SORT_ORDER);
        } else {
            filter = new EpisodeFilter(50, paging.getPage() + 1, SORT_ORDER);
        }
        if (episode != null) {
            getPodchaserManager().loadEpisodeCredits(episode, filter,
                    result -> {
                        ItemsHolder holder = (ItemsHolder) result;
                        if (holder != null) {
                            handleCredits(holder.getItems(), holder.getPrimary());
                        }
                    },

                    error -> showLoadError(context));
        } else {
            getPodchaserManager().loadPodcastCredits(podcast, filter,
                    result -> {
                        ItemsHolder page = (ItemsHolder) result;
                        if (page != null) {
                            handleCredits(page.getItems(), page.getPrimary());
                        }
                    },

                    error -> showLoadError(context));
        }
    }

    private void showLoadError(Context context) {
        isLoading = false;
        hideProgress();
        Toast.makeText(context, R.string.cant_load_creators, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        // Until a grid exists, including after an empty first page, the full-screen spinner is
        // used instead of the top bar.
        if (gridAdapter == null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            topProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        topProgressBar.setVisibility(View.GONE);
    }

    public final void handleCredits(List<NamedTypeRef> credits, PageInfo paging) {
        isLoading = false;
        hideProgress();

        if (credits == null || getContext() == null) {
            return;
        }

        if (this.paging == null && paging != null && paging.getPage() != 0) {
            // A later page without a loaded first page is ignored.
            return;
        }

        // Stored before the empty check, so an empty first page still counts as the loaded first
        // page.
        this.paging = paging;

        sortCredits(credits);

        if (gridAdapter == null) {
            // An empty first page shows the empty state; no adapter exists to call onLoadMore, so
            // the retry button starts the next request.
            if (credits.isEmpty()) {
                setEmptyState(true);
            } else {
                CreditsHeaderAdapter ohAdapter = new CreditsHeaderAdapter(buildHeader());
                creditsAdapter = new CreditsAdapter(credits, new CreditsAdapter.Listener() {
                    @Override
                    public void onLoadMore() {
                        // Called by the adapter when more items are needed; loadPage ignores it
                        // while loading or when no pages remain.
                        loadPage();
                    }

                    @Override
                    public void onCreatorClick(Identifier entry) {
                        // Null entries are ignored; otherwise the creator screen opens for the
                        // tapped entry.
                        if (entry != null) {
                            Intent intent = CreatorActivity.createIntent(requireContext(), entry);
                            startActivity(intent);
                        }
                    }
                });
                gridAdapter = new ConcatAdapter(ohAdapter, creditsAdapter);
                recyclerView.setAdapter(gridAdapter);
            }
        } else {
            // Later pages go to the existing adapter instead of building a new grid.
            creditsAdapter.updateCredits(credits, true);
        }
    }

    /**
     * Sorts in place: entries named Host come first; within each group, when both sides are
     * PodcastPersonEntry, the higher episode count comes first, e.g. Guest/40, Host/2, Guest/9
     * becomes Host/2, Guest/40, Guest/9; other pairs compare equal.
     */
    public final void sortCredits(List<NamedTypeRef> credits) {
        credits.sort(new Comparator<NamedTypeRef>() {
            @Override
            public int compare(NamedTypeRef left, NamedTypeRef right) {
                boolean aIsHost = "Host".equals(left.getName());
                boolean bIsHost = "Host".equals(right.getName());

                if (aIsHost != bIsHost) {
                    return (aIsHost ? -1 : 1);
                }

                if (left instanceof PodcastPersonEntry && right instanceof PodcastPersonEntry) {
                    int leftIndex = ((PodcastPersonEntry) left).getEpisodeCount();
                    int rightIndex = ((PodcastPersonEntry) right).getEpisodeCount();

                    if (leftIndex>rightIndex) {
                        return -1;
                    }
                    if (rightIndex>leftIndex) {
                        return 1;
                    }
                }

                return 0;
            }
        });
    }
}
