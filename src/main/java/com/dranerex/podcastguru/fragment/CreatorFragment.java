/*
 * Shows one creator's podcast appearances as a two-column grid under a full-width header, loading
 * them page by page through getPodchaserManager. The creator Identifier arrives in the fragment
 * arguments and is read in onCreate; onViewCreated builds the adapters and requests the first
 * page, and each later page is requested when the adapter reports its last item bound. The fields
 * paging and isLoading are shared by loadPage, updateCreators and showLoadError to block
 * overlapping requests and to pick the next page number. Tapping an appearance opens a dialog, and
 * the chosen item resolves the podcast, from the local repository or by fetching its feed details,
 * before the podcast or appearances screen starts.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeAppearancesActivity;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import unnamed.PodcastData;
import unnamed.SortDirection;
import unnamed.Identifier;
import unnamed.CreatorHeaderAdapter;
import unnamed.DbResult;
import unnamed.NamedTypeRef;
import unnamed.EpisodeFilter;
import unnamed.PodcastHelper;
import unnamed.PageInfo;
import unnamed.CreatorRoles;
import unnamed.PodcastPersonEntry;
import unnamed.ItemsHolder;
import unnamed.Callbacks;
import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.MiniPlayerInsetListener;
import unnamed.PodcastAppearancesAdapter;

public class CreatorFragment extends BaseFragment implements MiniPlayerInsetListener {

    /**
     * Passed to every EpisodeFilter built in loadPage, so each page is requested in descending
     * order.
     */
    public static final SortDirection SORT_ORDER = SortDirection.DESC;

    public PodcastAppearancesAdapter creatorsAdapter;
    public RecyclerView recyclerView;
    public View loadingView;
    public Identifier creator;
    public ProgressBar topProgressBar;
    /**
     * Page info from the last accepted response; null until a first page is applied, which
     * loadPage reads as "request page 0" and showLoading reads as "use the full-screen spinner".
     */
    public PageInfo paging;
    /**
     * Set while a request is in flight and cleared by updateCreators or showLoadError; loadPage
     * checks it so repeated last-item binds start only one request.
     */
    public boolean isLoading;

    public CreatorFragment() {
        // no-arg constructor
    }

    /**
     * Stores the creator under KEY_CREATOR as a Serializable; onCreate reads it back from the same
     * key, so both must change together.
     */
    public static CreatorFragment newInstance(Identifier creator) {
        CreatorFragment fragment = new CreatorFragment();

        Bundle args = new Bundle();
        args.putSerializable("KEY_CREATOR", creator);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomPaddingInPx) {
        // Only bottom padding is applied, so the last grid row can scroll above the mini player;
        // the other three sides are set to 0.
        recyclerView.setPadding(0, 0, 0, bottomPaddingInPx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            creator = (Identifier) getArguments().getSerializable("KEY_CREATOR");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_creator, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "Creator");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.progress_loading);
        topProgressBar = view.findViewById(R.id.top_progress_loading);
        recyclerView = view.findViewById(R.id.recycler_view);

        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        // Position 0 is the header, because the header adapter comes first in the ConcatAdapter;
        // it spans both columns and every appearance spans one, giving two appearances per row.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(glm);

        CreatorHeaderAdapter ohAdapter = new CreatorHeaderAdapter(creator);
        // Starts empty; each page is supplied later through updateAppearances.
        creatorsAdapter = new PodcastAppearancesAdapter(Collections.emptyList(), new PodcastAppearancesAdapter.AppearanceListener() {
            @Override
            public void onLastItemBound() {
                // Reaching the end of the list asks for the next page; loadPage drops the call
                // while a request is running or when no pages remain.
                loadPage();
            }

            @Override
            public void onItemClicked(ImageView imageView, final PodcastAppearancesAdapter.AppearanceGroup group) {
                // Dialog index 0 always opens the podcast. Index n opens group.getEpisodes().get(n
                // - 1), so entries must follow the same order as getRoles(). With a single role,
                // the one "appearances" item maps to entry 0.
                ArrayList<String> items = new ArrayList<>();
                items.add(getString(R.string.podcast));
                // One role gives a two-item dialog (podcast, appearances); three roles give four
                // items, the podcast followed by one entry per role.
                if (group.getCreatorNames().size() == 1) {
                    items.add(getString(R.string.appearances));
                } else {
                    for (String role : group.getCreatorNames()) {
                        items.add(String.format(getString(R.string.appearances_as), CreatorRoles.translateRole(role, requireContext())));
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.what_would_you_like_to_open);
                builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCreatorShow(imageView, group.getPodcastInfo());
                        } else {
                            // Choice 1 maps to episode entry 0, choice 2 to entry 1, and so on.
                            PodcastPersonEntry entry = group.getEpisodes().get(which - 1);
                            openCreatorAppearances(entry);
                        }
                    }
                });

                builder.show();
            }
        });
        ConcatAdapter concatAdapter = new ConcatAdapter(ohAdapter, creatorsAdapter);
        recyclerView.setAdapter(concatAdapter);

        // Requests page 0 as soon as the grid and its adapters exist.
        loadPage();
    }

    public final void loadPage() {
        // Skips when a request is already running or when the last accepted page reported no more
        // pages.
        if (isLoading || (paging != null && !paging.hasMore())) {
            return;
        }

        final Context context = getContext();
        // A null context means the fragment is detached, so no request is made and isLoading stays
        // false.
        if (context == null) {
            return;
        }

        isLoading = true;
        showLoading();
        EpisodeFilter filter;
        // The first call asks for page 0 with 50 items; once page 2 has been accepted, the next
        // call asks for page 3.
        if (paging == null) {
            filter = new EpisodeFilter(50, 0, SORT_ORDER);
        } else {
            filter = new EpisodeFilter(50, paging.getPage() + 1, SORT_ORDER);
        }
        getPodchaserManager().loadCreatorAppearances(creator.getId(), filter,
                new Callbacks.SuccessCallback<ItemsHolder>() {
                    @Override
                    public void onSuccess(ItemsHolder page) {
                        if (page != null) {
                            updateCreators(page.getItems(), page.getPrimary());
                        }
                    }
                },

                new Callbacks.ErrorCallback<ApiError>() {
                    @Override
                    public void onError(ApiError error) {
                        // Uses the context captured before the request, so the toast still has a
                        // context if getContext would now return null.
                        showLoadError(context);
                    }
                });
    }

    private void showLoadError(Context context) {
        isLoading = false;
        hideProgress();
        Toast.makeText(context, R.string.cant_load_creators_appearances, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        // Full-screen spinner for the first page, the thin top bar for later pages.
        if (paging == null) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            topProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        // Both indicators are hidden, whichever one showLoading turned on.
        loadingView.setVisibility(View.GONE);
        topProgressBar.setVisibility(View.GONE);
    }

    /**
     * Applies one page of appearances: it clears the loading state first so later loads can start,
     * sorts the items, hands them to the adapter, and only then stores the page info that loadPage
     * uses for the next page number.
     */
    public final void updateCreators(List<NamedTypeRef> creators, PageInfo paging) {
        isLoading = false;
        hideProgress();

        if (creators == null || getContext() == null) {
            return;
        }

        sortCreators(creators);

        // For example, a page 1 response arriving while this.paging is still null is dropped, and
        // paging stays null.
        if (this.paging == null && paging != null && paging.getPage() != 0) {
            // A later page without a loaded first page is ignored.
            return;
        }
        creatorsAdapter.updateAppearances((List) creators, true);
        this.paging = paging;
    }

    /**
     * Sorts in place: entries named Host come first, then each group runs from highest to lowest
     * episode count, e.g. Guest/40, Host/3, Guest/12 becomes Host/3, Guest/40, Guest/12; each
     * element is cast to PodcastPersonEntry to read its count.
     */
    public final void sortCreators(List<NamedTypeRef> creators) {
        creators.sort(new Comparator<NamedTypeRef>() {
            @Override
            public int compare(NamedTypeRef a, NamedTypeRef b) {
                boolean aIsHost = "Host".equals(a.getName());
                boolean bIsHost = "Host".equals(b.getName());

                if (aIsHost != bIsHost) {
                    return (aIsHost ? -1 : 1);
                }
                return Integer.compare(((PodcastPersonEntry) b).getEpisodeCount(), ((PodcastPersonEntry) a).getEpisodeCount());
            }
        });
    }

    /**
     * Tries the locally stored podcast first and fetches feed details only when none is found;
     * podcastConsumer receives null when both steps come up empty.
     */
    public final void resolvePodcast(final PodcastPersonEntry.PodcastInfo info, final Consumer<Podcast> podcastConsumer) {
        findPodcast(info, new Consumer<Podcast>() {
            @Override
            public void accept(Podcast podcast) {
                if (podcast != null) {
                    podcastConsumer.accept(podcast);
                } else {
                    createPodcast(info, podcastConsumer);
                }
            }
        });
    }

    public final void findPodcast(PodcastPersonEntry.PodcastInfo info, Consumer<Podcast> podcastConsumer) {
        // With no key there is nothing to look up, so resolvePodcast moves on to createPodcast.
        if (TextUtils.isEmpty(info.getKey())) {
            podcastConsumer.accept(null);
            return;
        }
        getPodcastRepository().loadPodcast(info.getKey(), newCancelable(), dbResult -> {
            // The stored data is passed on as is; resolvePodcast treats null as not found.
            podcastConsumer.accept(dbResult.getData());
        });
    }

    public final void createPodcast(PodcastPersonEntry.PodcastInfo info, Consumer<Podcast> podcastConsumer) {
        // A feed URL is needed to build and fetch a podcast; without one the consumer gets null.
        if (TextUtils.isEmpty(info.getFeedUrl())) {
            podcastConsumer.accept(null);
            return;
        }
        Podcast podcast = new Podcast();
        podcast.setFeedUrl(info.getFeedUrl());
        // When the podcast info has no key, the feed URL is used as the imported key instead.
        if (TextUtils.isEmpty(info.getKey())) {
            podcast.setImportedKey(info.getFeedUrl());
        } else {
            podcast.setKey(info.getKey());
        }
        podcast.setKeywords(info.getKeywords());
        podcast.setOwner(info.getOwner());

        // On success the consumer gets the podcast inside the returned PodcastData; any API error
        // becomes null, so the callers show their cannot-load toast.
        getSubscriptionManager().fetchPodcastDetails(podcast, true)
                .execute(podcastData -> podcastConsumer.accept(((PodcastData) podcastData).podcast),
                        apiError -> podcastConsumer.accept(null));
    }

    public final void openCreatorShow(ImageView imageView, PodcastPersonEntry.PodcastInfo info) {
        // The spinner is hidden in the callback only when the activity is still present.
        loadingView.setVisibility(View.VISIBLE);
        resolvePodcast(info, new Consumer<Podcast>() {
            @Override
            public void accept(Podcast podcast) {
                FragmentActivity activity = getActivity();
                // A detached fragment drops the result without touching views or starting
                // anything.
                if (activity == null) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (podcast != null) {
                    Intent intent = EpisodeListActivity.createPodcastIntent(activity, podcast, false);
                    PodcastHelper.startActivityWithTransition(intent, activity, imageView);
                } else {
                    showToastResource(R.string.cannot_load_podcast_data, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public final void openCreatorAppearances(PodcastPersonEntry entry) {
        loadingView.setVisibility(View.VISIBLE);
        resolvePodcast(entry.getPodcastInfo(), new Consumer<Podcast>() {
            @Override
            public void accept(Podcast podcast) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (podcast != null) {
                    // The entry passed on pairs the tapped entry's id, name, episode count and
                    // podcast info with this fragment's creator.
                    Intent intent = EpisodeAppearancesActivity.createIntent(activity, podcast, new PodcastPersonEntry(entry.getId(), creator, entry.getName(), entry.getEpisodeCount(), entry.getPodcastInfo()));
                    startActivity(intent);
                } else {
                    showToastResource(R.string.cannot_load_podcast_data, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
