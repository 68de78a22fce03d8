/*
 * Shows featured podcasts in genre sections on a grid, filtered by the user's chosen languages and
 * capped per section by column count and icon size. The view model's sections, selected languages
 * and available languages each trigger updateContent. updateContent rebuilds the adapter data and
 * picks the grid, a retry error or a language-filter prompt. Refreshes run on resume, on
 * reconnection while resumed and from retry buttons. A failed refresh with sections already
 * present raises a snackbar that stays until dismissed or retried. Choices made in the language
 * dialog are written to the settings store.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.dialog.LanguageFilterDialogFragment;
import com.dranerex.podcastguru.fragment.base.BasePodcastGridFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Analytics;
import unnamed.AppComponents;
import unnamed.ConnectionStateRepository;
import unnamed.FeaturedPodcastAdapter;
import unnamed.FeaturedPodcastViewModel;
import unnamed.GenreSection;
import com.bumptech.glide.Glide;
import unnamed.LanguageFilters;
import unnamed.PodcastHelper;

public class FeaturedPodcastGridFragment extends BasePodcastGridFragment
        implements LanguageFilterDialogFragment.LanguageFilterListener {

    public FeaturedPodcastViewModel viewModel;
    public FeaturedPodcastAdapter adapter;
    /**
     * Set by the first open and reset only in onResume, so a double tap opens one podcast screen.
     */
    public boolean clickInProgress;
    public Snackbar refreshSnackbar;
    public final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideError();
            viewModel.refresh();
        }
    };

    @Override
    public String getAnalyticsSource() {
        return "featured_podcast_open";
    }

    @Override
    public boolean hasItems() {
        // adapter is null between onDestroyView and the next onViewCreated, so this reports false
        // during that gap.
        return adapter != null && adapter.getItemCount() > 0;
    }

    @Override
    public void setLargeIcons(boolean newValue) {
        // rowCount in updateContent depends on this setting, so the layout manager and the section
        // caps are rebuilt, and the menu is refreshed.
        getUserSettings().setLargeGridIcons(newValue);
        setupGridLayout();
        updateContent();
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(FeaturedPodcastViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_featured, menu);
    }

    @Override
    public void onDestroyView() {
        // The snackbar is dismissed and the adapter detached and dropped along with the view.
        if (refreshSnackbar != null) {
            refreshSnackbar.dismiss();
            refreshSnackbar = null;
        }
        getRecyclerView().setAdapter(null);
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_language_filter) {
            showLanguageFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        clickInProgress = false;
        // Every resume triggers a refresh.
        viewModel.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new FeaturedPodcastAdapter(Glide.with(this), this::openPodcast);
        getRecyclerView().setAdapter(adapter);
        setupGridLayout();

        // A change to any of these three sources recomputes the whole grid.
        viewModel.getSectionsLiveData().observe(getViewLifecycleOwner(), value -> updateContent());
        viewModel.getSelectedLanguagesLiveData().observe(getViewLifecycleOwner(), value -> updateContent());
        viewModel.getLanguagesLiveData().observe(getViewLifecycleOwner(), value -> updateContent());

        // Each new value dismisses the previous snackbar first. A new snackbar appears only when
        // the refresh failed and the current sections list is non-empty; the null and empty cases
        // are handled by updateContent.
        viewModel.getRefreshFailedLiveData().observe(getViewLifecycleOwner(), failed -> {
            if (refreshSnackbar != null) {
                refreshSnackbar.dismiss();
                refreshSnackbar = null;
            }
            List<GenreSection> sections = viewModel.getSectionsLiveData().getValue();
            if (Boolean.TRUE.equals(failed) && sections != null && !sections.isEmpty()) {
                refreshSnackbar = Snackbar.make(requireView(), R.string.featured_refresh_failed, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.button_retry, v -> viewModel.refresh());
                refreshSnackbar.show();
            }
        });

        // Reconnection refreshes only while resumed, since onResume refreshes anyway.
        ConnectionStateRepository.getInstance().connectedState().observe(getViewLifecycleOwner(), connected -> {
            if (Boolean.TRUE.equals(connected) && isResumed()) {
                viewModel.refresh();
            }
        });
    }

    public final void setupGridLayout() {
        // The span lookup reads adapter at layout time. A header position spans all columns, and
        // every other item takes one.
        final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), getColumnCount());
        // Section headers span the full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        getRecyclerView().setLayoutManager(layoutManager);
    }

    public final void openPodcast(View view, Podcast podcast) {
        if (clickInProgress) {
            return;
        }
        clickInProgress = true;
        Analytics.logPodcastOpened(requireContext(), getAnalyticsSource(), podcast.getKey(),
                podcast.getOwner(), podcast.getCategory());

        Intent intent = EpisodeListActivity.createPodcastIntent(requireActivity(), podcast, false);
        ImageView coverArt = view.findViewById(R.id.cover_art);
        PodcastHelper.startActivityWithTransition(intent, requireActivity(), coverArt);
    }

    public final void updateContent() {
        List<GenreSection> sections = viewModel.getSectionsLiveData().getValue();
        // Null sections clear the grid and hide any error. An empty list instead shows the retry
        // error below.
        if (sections == null) {
            adapter.setData(Collections.emptyList(), Collections.emptySet());
            hideError();
            return;
        }
        if (sections.isEmpty()) {
            showErrorView(getString(R.string.error_sorry),
                    getString(R.string.error_unexpected),
                    getString(R.string.button_retry),
                    retryClickListener);
            return;
        }

        Set<String> selected = (Set<String>) viewModel.getSelectedLanguagesLiveData().getValue();
        final int columnCount = getColumnCount();
        final int rowCount = getUserSettings().isLargeGridIcons() ? 3 : 2;
        // For example, 4 columns with large icons gives 4 × 3 = 12 podcasts per section; with
        // small icons it gives 4 × 2 = 8.
        final int cap = columnCount * rowCount;

        List<GenreSection> filtered = new ArrayList<>();
        for (GenreSection section : sections) {
            // Sections left with no podcast in a selected language are dropped. Matches beyond the
            // cap are cut off with subList, which keeps the first ones in order.
            List<Podcast> matching = LanguageFilters.filterPodcasts(selected, section.getPodcasts());
            if (!matching.isEmpty()) {
                filtered.add(new GenreSection(
                        section.getTitle(), section.getDescription(),
                        matching.subList(0, Math.min(matching.size(), cap))));
            }
        }

        Map<String, Integer> languages = viewModel.getLanguagesLiveData().getValue();
        // The adapter gets the known language codes, or an empty set while languages are not
        // loaded.
        adapter.setData(filtered, languages == null ? Collections.emptySet() : languages.keySet());

        // If the language filter removes every section, the error view's button opens the filter
        // dialog.
        if (filtered.isEmpty()) {
            showErrorView(getString(R.string.nothing_here),
                    getString(R.string.lang_filter_hides_all),
                    getString(R.string.adjust_lang_filters),
                    view -> showLanguageFilter());
        } else {
            showGridView();
        }
        requireActivity().invalidateOptionsMenu();
    }

    private void showLanguageFilter() {
        // The dialog is not offered until the available languages are known.
        if (viewModel.getLanguagesLiveData().getValue() == null) {
            return;
        }
        // The current selection comes from the settings store, and a missing value becomes an
        // empty set.
        HashSet<String> selected = (HashSet<String>) AppComponents.getInstance()
                .getSettingsStore(requireContext()).getLanguagesToFilterLiveData().getValue();
        if (selected == null) {
            selected = new HashSet<>();
        }
        LanguageFilterDialogFragment
                .newInstance(LanguageFilters.buildLanguageOptions(viewModel.getLanguagesLiveData().getValue()), selected)
                .show(getChildFragmentManager(), null);
    }

    @Override
    public void onLanguageSelected(String language) {
        // Each toggle in the dialog is written to the settings store as soon as it is made.
        AppComponents.getInstance().getSettingsStore(requireContext()).addLanguageFilter(language);
    }

    @Override
    public void onLanguageDeselected(String language) {
        AppComponents.getInstance().getSettingsStore(requireContext()).removeLanguageFilter(language);
    }
}
