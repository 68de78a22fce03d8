/*
 * Podcast search result list driven by PodcastSearchViewModel: search results arrive as a
 * DbResult, are cached in the view model, and then either show an error screen or start a load of
 * subscribed podcasts. When the subscription map arrives, the cached results are drawn with
 * subscribed podcasts marked, and query is set to the query those results belong to. The first
 * query comes from the "query" argument in onCreateView and later ones through updateQuery. The
 * subscription reload asked for in onResume waits until the list is refreshing, with
 * pendingRefresh carrying it over.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.SoftAssertions;
import unnamed.PodcastSearchViewModel;
import unnamed.PodcastTelemetry;
import unnamed.ShareHelper;
import unnamed.DbResult;

/**
 * Displays a list of podcasts
 */
public class SearchablePodcastListFragment extends PodcastListFragment {
    /**
     * Query of the results currently drawn, sent with click telemetry.
     */
    public String query;
    public PodcastSearchViewModel viewModel;
    public boolean pendingRefresh;

    @Override
    public void onPodcastItemClick(View v, Podcast podcast) {
        // The position is sent 1-based: the first item, index 0, is reported as 1.
        PodcastTelemetry.getInstance().recordSearchClick(query, ShareHelper.encode(podcast.getKey()),
                podcast.getKey(), getAdapter().indexOfPodcast(podcast)+1);
        super.onPodcastItemClick(v, podcast);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Runs the subscription reload that onResume deferred, once only, when refreshing turns
        // on.
        if (refreshing && pendingRefresh) {
            viewModel.loadSubscribedPodcasts();
            pendingRefresh = false;
        }
    }

    /**
     * Null data becomes an empty list, so the cache never holds null; a failed result shows the
     * connection error before the empty check is reached.
     */
    public final void onResults(DbResult<List<Podcast>> resultWrapper) {
        List<Podcast> results = resultWrapper.getData();
        if (results == null) {
            results = Collections.emptyList();
        }
        // Cached even on failure, so the subscription observer always works on the latest results.
        viewModel.setCachedResults(results);

        if (!resultWrapper.isSuccess()) {
            showError(getString(R.string.search_error), getString(R.string.error_tip_connect_fail));
        } else if (results.size() == 0) {
            showError(getString(R.string.error_no_podcast_found), getString(R.string.error_no_content_tip));
        } else {
            // Results are not drawn here; the subscription observer draws them once subscribed
            // podcasts load.
            viewModel.loadSubscribedPodcasts();
        }
    }

    public void updateQuery(String query, boolean cached) {
        viewModel.updateQuery(query, cached);
    }

    public void refreshResults() {
        showLoading();
        viewModel.refresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(PodcastSearchViewModel.class);
        viewModel.getSubscribedPodcasts().observe(this, new androidx.lifecycle.Observer<Map<String,Podcast>>() {
            @Override
            public void onChanged(Map<String, Podcast> map) {
                List<Podcast> podcasts = viewModel.getCachedResults();
                // Nothing is drawn without cached results, for example when the subscription map
                // arrives before any search result.
                if (podcasts == null || podcasts.isEmpty()) {
                    return;
                }
                Set<String> subscribedKeys = new HashSet<>(map.size());
                subscribedKeys.addAll(map.keySet());
                // Set here rather than in updateQuery, so telemetry names the query of the list
                // actually shown.
                query = viewModel.getResultQuery();
                updatePodcasts(viewModel.getCachedResults(), subscribedKeys);
            }
        });
        viewModel.getSearchResults().observe(this, new androidx.lifecycle.Observer<DbResult<List<Podcast>>>() {
            @Override
            public void onChanged(DbResult<List<Podcast>> resultWrapper) {
                onResults(resultWrapper);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Without arguments no view is returned, after a soft assertion; with them the argument
        // query is loaded and the loading state shown.
        if(getArguments()!=null) {
            viewModel.setQuery(getArguments().getString("query"));
            refreshResults();
        } else {
            SoftAssertions.check("SearchablePodcastLibraryFragment initialized with empty query");
            return null;
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When not refreshing, the reload waits in pendingRefresh until setRefreshing(true).
        if (refreshing) {
            viewModel.loadSubscribedPodcasts();
        } else {
            pendingRefresh = true;
        }
    }
}
