/*
 * Runs search queries delivered as ACTION_SEARCH intents and re-runs them from the toolbar
 * SearchView. Each intent passes through handleSearchIntent, which saves the query to recent
 * suggestions, reports it to SearchTracker and forwards it to the results fragment. The
 * "telemetry_search_recorded" extra is set once a search has been reported, so re-delivered
 * intents, restored state and queries submitted from the SearchView are not counted as new
 * searches. settingQuery marks text changes made by the code itself, so the tracker sees only what
 * the user typed.
 */
package com.dranerex.podcastguru.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentEpisodeListBaseActivity;
import com.dranerex.podcastguru.fragment.SearchResultsFragment;
import com.dranerex.podcastguru.provider.PodcastRecentSuggestionsProvider;

import unnamed.DebugLogger;
import unnamed.SearchTracker;

/**
 * Search Activity which holds the search results fragment.
 */
public class SearchResultsActivity extends SingleFragmentEpisodeListBaseActivity {
    public SearchView searchView;
    public String query;
    /**
     * True only while the code calls setQuery, which fires onQueryTextChange; the listener then
     * skips tracking.
     */
    public boolean settingQuery;
    public final SearchTracker searchTracker = new SearchTracker();

    @Override
    public Fragment createMainFragment() {
        return new SearchResultsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity has already recorded its search
        if (savedInstanceState != null) {
            // Marking the restored intent lets handleSearchIntent reprocess the query without
            // reporting it again.
            getIntent().putExtra("telemetry_search_recorded", true);
        }
        handleSearchIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSearchIntent(intent);
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onPause() {
        // Pending tracker data is flushed before the activity leaves the foreground.
        searchTracker.flush();
        super.onPause();
    }

    private void handleSearchIntent(Intent intent) {
        // Intents with any other action are ignored, leaving the current query and results
        // unchanged.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            query = intent.getStringExtra(SearchManager.QUERY);
            // A missing or empty query closes the activity, since there is nothing to search.
            if (TextUtils.isEmpty(query)) {
                DebugLogger.error("PodcastGuru", "Query cannot be empty, aborting!");
                finish();
                return;
            }

            SearchRecentSuggestions suggestions =
                    new SearchRecentSuggestions(this,
                            PodcastRecentSuggestionsProvider.AUTHORITY,
                            1);
            suggestions.saveRecentQuery(query, null);

            // The flag read here tells the tracker whether this query was already reported; it is
            // then set so later handling of the same intent counts as a repeat.
            searchTracker.trackSearch(query, intent.getBooleanExtra("telemetry_search_recorded", false));
            intent.putExtra("telemetry_search_recorded", true);

            // Keeps the handled intent as the current one, so a later restore or re-read sees the
            // marked extra.
            setIntent(intent);

            updateFragmentQuery(query);
            if (searchView != null) {
                // Before the options menu is created searchView is null, and only the fragment
                // receives the query.
                settingQuery = true;
                searchView.setQuery(query, false);
                settingQuery = false;
            }
        }
    }

    private void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SearchResultsActivity.this.getSupportActionBar() != null) {
                    SearchResultsActivity.this.getSupportActionBar().setDisplayShowTitleEnabled(false);
                }

                settingQuery = true;
                searchView.setQuery(query, false);
                settingQuery = false;
            }
        });

        // Show the title again when the search view closes
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (SearchResultsActivity.this.getSupportActionBar() != null) {
                    SearchResultsActivity.this.getSupportActionBar().setDisplayShowTitleEnabled(true);
                }
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchTracker.onQuerySubmitted(query);
                // The submitted query has already been sent to the tracker, so the synthetic
                // intent carries the recorded flag to avoid reporting it twice.
                handleSearchIntent(new Intent(Intent.ACTION_SEARCH)
                        .putExtra(SearchManager.QUERY, query)
                        .putExtra("telemetry_search_recorded", true));
                // make sure to clear focus here so the keyboard goes away
                searchView.clearFocus();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                if (!settingQuery) {
                    searchTracker.onQueryTextChanged(newText);
                }
                return false;
            }
        });
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // expand the search view
        searchView.setIconified(false);
        searchView.clearFocus();
    }

    public final void updateFragmentQuery(String query) {
        // mainFragment comes from the base activity; if it is not a SearchResultsFragment the
        // query is not run.
        Fragment fragment = mainFragment;
        if (fragment instanceof SearchResultsFragment) {
            ((SearchResultsFragment) fragment).runSearch(query, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 1113 closes this activity as well.
        if (requestCode == 1113) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.options_activity_search, menu);
        // The search view exists only after the menu is inflated, which is why handleSearchIntent
        // null-checks it.
        setupSearchView(menu);
        return true;
    }
}
