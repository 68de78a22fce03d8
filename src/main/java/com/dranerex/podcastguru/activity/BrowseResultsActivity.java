/*
 * Shows a podcast list that a view model loads from the launching intent, filtered by the
 * languages chosen in the settings store. Three live values trigger applyLanguageFilters: language
 * counts, podcasts and selected languages. That method filters the full list again, then either
 * updates the list fragment or shows an error when the filter hides everything. The menu opens a
 * language dialog whose choices go to the settings store. On resume the list loads when empty or
 * retries when still refreshing, and on pause the view model is released.
 */
package com.dranerex.podcastguru.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.dialog.LanguageFilterDialogFragment;
import com.dranerex.podcastguru.fragment.PodcastListFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Analytics;
import unnamed.AppComponents;
import unnamed.BrowseResultsViewModel;
import unnamed.LanguageFilters;

public class BrowseResultsActivity extends SingleFragmentMiniPlayerBaseActivity
        implements LanguageFilterDialogFragment.LanguageFilterListener {
    public BrowseResultsViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view model is assigned and loaded before super.onCreate, so it is already set if the
        // base class asks for the title or builds the fragment during that call.
        viewModel = new ViewModelProvider(this).get(BrowseResultsViewModel.class);
        viewModel.loadFromIntent(getIntent());
        super.onCreate(savedInstanceState);

        // Each observer recomputes from the current values of all three, so the list ends up right
        // whichever value arrives last.
        viewModel.getLanguageCounts().observe(this, unused -> applyLanguageFilters());
        viewModel.getPodcasts().observe(this, unused -> applyLanguageFilters());
        viewModel.getSelectedLanguages().observe(this, unused -> applyLanguageFilters());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.options_activity_browse_results, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_language_filter) {
            showLanguageFilterDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public final void showLanguageFilterDialog() {
        // The dialog starts from the stored filter set, cast to HashSet, and a null value becomes
        // an empty set.
        HashSet<String> selected = (HashSet<String>) AppComponents.getInstance().getSettingsStore(this).getLanguagesToFilterLiveData().getValue();
        if (selected == null) {
            selected = new HashSet<>();
        }
        LanguageFilterDialogFragment dialog = LanguageFilterDialogFragment.newInstance(
                LanguageFilters.buildLanguageOptions(viewModel.getAvailableLanguages()), selected);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onLanguageSelected(String language) {
        // Choices change only the settings store; this method does not refresh the list itself.
        AppComponents.getInstance().getSettingsStore(this).addLanguageFilter(language);
    }

    @Override
    public void onLanguageDeselected(String language) {
        AppComponents.getInstance().getSettingsStore(this).removeLanguageFilter(language);
    }

    public final void applyLanguageFilters() {
        HashSet<String> allLanguages = new HashSet<>();
        // allLanguages is the key set of the counts map and stays empty until counts arrive.
        Map<String, Integer> languages = (Map<String, Integer>) viewModel.getLanguageCounts().getValue();
        if (languages != null) {
            allLanguages.addAll(languages.keySet());
        }
        Set<String> selectedLanguages = (Set<String>) viewModel.getSelectedLanguages().getValue();
        List podcasts = (List) viewModel.getPodcasts().getValue();
        // Filtering always starts from the view model's full list, not from the previous filtered
        // result.
        List filtered = LanguageFilters.filterPodcasts(selectedLanguages, podcasts);
        PodcastListFragment fragment = (PodcastListFragment) mainFragment;
        // With no podcasts yet, nothing changes. The error appears only when podcasts exist and
        // the filter removes all of them; for example, three podcasts whose languages are all
        // outside the selection give an empty result and the error.
        if (podcasts != null && !podcasts.isEmpty()) {
            if (filtered.isEmpty()) {
                String title = getString(R.string.adjust_lang_filters);
                String msg = getString(R.string.lang_filter_hides_all);
                fragment.showError(title, msg);
            } else {
                fragment.updatePodcasts(filtered, allLanguages);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view model is released on every pause; onResume then loads again if the list is
        // empty.
        if (viewModel != null) {
            viewModel.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(this, "BrowseResults");
        PodcastListFragment fragment = (PodcastListFragment) mainFragment;
        // Loads when the fragment has no adapter or an empty one, as on first display.
        if (fragment.getAdapter() == null || fragment.getAdapter().getItemCount() == 0) {
            viewModel.loadIfEmpty();
        }

        // A refresh still in progress when the activity returns is retried.
        if (fragment.getRefreshing()) {
            viewModel.retryLoad();
        }
    }

    @Override
    public Fragment createMainFragment() {
        PodcastListFragment fragment = new PodcastListFragment();
        fragment.setSource("browsed_podcast_open");
        return fragment;
    }

    @Override
    public String getActionBarTitle() {
        return viewModel.getTitle();
    }
}
