package com.dranerex.podcastguru.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import unnamed.AppConfig;
import unnamed.MiniPlayerInsetProvider;
import unnamed.FailureUtilsKt;
import unnamed.ImportPodcastPresenter;
import unnamed.MiniPlayerInsetListener;
import unnamed.DialogResultListener;

/**
 * Screen that shows a view pager with podcast search results and library search results.
 */
public class SearchResultsFragment
        extends BaseFragment
        implements MiniPlayerInsetListener, MiniPlayerInsetProvider, ImportPodcastPresenter.AuthListener, DialogResultListener {

    public ViewGroup mContentView;
    public String mQuery;
    public ImportPodcastPresenter feedImporter;

    /**
     * True while a query is stored but not yet delivered to the pages; set on every runSearch call
     * and cleared only after delivery.
     */
    public boolean mSearchPending;

    /**
     * Stores the query before anything else, so onViewCreated or a page created later can still
     * pick it up; loadCache is passed unchanged to both pages.
     */
    public void runSearch(String query, boolean loadCache) {
        mQuery = query;
        mSearchPending = true;

        // Without a view the pages don't exist yet, so the call returns with mSearchPending still
        // true and onViewCreated reruns it with loadCache false.
        if (getView() == null || getContext() == null) {
            return;
        }
        importIfUrlQuery();
        // The pages are looked up by "f0" and "f1", the tags FragmentStateAdapter gives pages with
        // the default item ids 0 and 1; a page not created yet gets the query later through its
        // "query" argument.
        SearchablePodcastListFragment podcastSearchFragment = (SearchablePodcastListFragment) getChildFragmentManager().findFragmentByTag("f0");
        SearchLibraryFragment libSearchFragment = (SearchLibraryFragment) getChildFragmentManager().findFragmentByTag("f1");
        if (podcastSearchFragment != null) {
            podcastSearchFragment.updateQuery(query, loadCache);
        }
        if (libSearchFragment != null) {
            libSearchFragment.setSearchQuery(query, loadCache);
        }
        // Reached only after both existing pages got the query.
        mSearchPending = false;
    }

    @Override
    public int getMiniPlayerInset() {
        // Returns the hosting activity's count, or 0 when the activity is missing or is not a
        // MiniPlayerInsetProvider.
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    public final void importIfUrlQuery() {
        boolean shouldImport = mQuery.startsWith("https://") || mQuery.startsWith("http://");
        if (!shouldImport) {
            return;
        }

        startRssImport();
    }

    /**
     * Any earlier presenter is destroyed before a new one is created, so one presenter at a time
     * belongs to this fragment.
     */
    private void startRssImport() {
        if (feedImporter != null) {
            feedImporter.destroy();
        }
        feedImporter = new ImportPodcastPresenter(this);
        feedImporter.showImportDialog(mQuery, getString(R.string.rss_detected_import));

    }

    /**
     * Nothing to do on dismissal; the presenter stays until the next import or onDestroy.
     */
    @Override
    public void onDialogDismissed(String tag) {
    }

    /**
     * These dialog callbacks forward to the current presenter and do nothing when no import has
     * started.
     */
    @Override
    public void onCredentials(Dialog dialog, String username, String password) {
        if (feedImporter != null) {
            feedImporter.onCredentialsSubmitted(dialog, username, password);
        }
    }

    @Override
    public void onCancel() {
        if (feedImporter != null) {
            feedImporter.dismissDialog();
        }
    }

    /**
     * Confirming the import dialog starts loading the feed.
     */
    @Override
    public void onDialogConfirmed(String tag) {
        if (feedImporter != null) {
            feedImporter.loadFeed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_search_results, container, false);

        ViewPager2 viewPager = mContentView.findViewById(R.id.viewpager);

        SearchPagerAdapter adapter = new SearchPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // With the limit equal to the page count, both pages stay created while swiping, so
        // runSearch can reach both by tag.
        viewPager.setOffscreenPageLimit(adapter.getItemCount());
        // Swiping follows the app setting; the tabs stay tappable either way.
        viewPager.setUserInputEnabled(AppConfig.isEnableSwipePaging());
        TabLayout tabLayout = mContentView.findViewById(R.id.sliding_tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Tab titles follow the adapter's positions: 0 for podcasts, 1 for the library.
                if (position == 0) {
                    tab.setText(R.string.search_podcasts);
                } else if (position == 1) {
                    tab.setText(R.string.search_library);
                }
            }
        }).attach();
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replays a query that arrived before the view existed; cached results are not requested
        // on this replay.
        if (mSearchPending) {
            runSearch(mQuery, false);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is not tied to the view and is released only here.
        super.onDestroy();
        if (feedImporter != null) {
            feedImporter.destroy();
        }
    }

    @Override
    public void onMiniPlayerInsetChanged(int index) {
        // Children exist only while this fragment is added, so an update before that is dropped.
        if (!isAdded()) {
            return;
        }

        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MiniPlayerInsetListener) {
                ((MiniPlayerInsetListener) fragment).onMiniPlayerInsetChanged(index);
            }
        }
    }

    /**
     * Fixed two-page adapter; each page gets the current mQuery as its "query" argument when
     * created, so a page built after runSearch starts on the latest query.
     */
    public class SearchPagerAdapter extends FragmentStateAdapter {

        public SearchPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            args.putString("query", mQuery);

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SearchablePodcastListFragment();
                    break;
                case 1:
                    fragment = new SearchLibraryFragment();
                    break;
            }

            // Any position other than 0 or 1 leaves fragment null; that case is reported through
            // FailureUtilsKt.fail and null is returned.
            if (fragment != null) {
                fragment.setArguments(args);
            }

            if (fragment != null) {
                return fragment;
            } else {
                FailureUtilsKt.fail("Illegal position passed");
                return null;
            }
        }
    }
}
