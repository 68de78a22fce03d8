/*
 * Hosts a ViewPager2 of tabbed child fragments whose tab titles come from TabAdapter through a
 * TabLayoutMediator. TabAdapter builds parallel lists of fragment factories and title resources,
 * plus a Tab-to-position map, so positions change with whether the offline tab fits the screen
 * width. onResume picks the starting page: a pending tab if it exists, or the Playlists tab plus
 * the offline playlist when Offline was requested but is not shown, or else the saved position,
 * which defaults to Library. The page-change callback is registered in onResume and removed in
 * onPause; it saves the position, ends child action modes and logs screen views. Mini-player inset
 * changes are forwarded to the children.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.playlist.PlaylistActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.fragment.playlist.PlaylistsGridFragment;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import unnamed.ActionModeHost;
import unnamed.AndroidUtils;
import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.MiniPlayerInsetProvider;
import unnamed.DebugLogger;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import unnamed.MiniPlayerInsetListener;
import unnamed.Prefs;

public class MyPodcastsFragment extends BaseFragment implements MiniPlayerInsetListener, MiniPlayerInsetProvider  {
    /**
     * Assigned in onCreateView; jumpToOfflineTab and onResume use it without a null check.
     */
    public ViewPager2 viewPager;
    /**
     * Created in onCreateView; getTabPosition returns -1 while it is still null.
     */
    public TabAdapter tabAdapter;

    @Override
    public int getMiniPlayerInset() {
        // Returns 0 when detached or when the activity isn't a MiniPlayerInsetProvider.
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        }
        return 0;
    }

    public static class TabAdapter extends FragmentStateAdapter {
        /**
         * Parallel to tabTitles: index i in both lists describes the page at position i.
         */
        public final List<Supplier<Fragment>> fragmentFactories = new ArrayList<>();
        public final List<Integer> tabTitles = new ArrayList<>();
        /**
         * Maps each shown Tab to its page index; OFFLINE is absent on narrow screens.
         */
        public final Map<Tab, Integer> tabPositions = new HashMap<>();

        public TabAdapter(@NonNull Fragment fragment) {
            super(fragment);

            // The offline tab is only added on wide enough screens.
            fragmentFactories.add(LatestEpisodeListFragment::new);
            tabTitles.add(R.string.latest);
            // Each position is the list size minus one after the add, so Latest is 0, Library 1,
            // Offline 2 when wide, and Playlists 2 or 3.
            tabPositions.put(Tab.LATEST, tabTitles.size() - 1);

            fragmentFactories.add(LibraryGridFragment::new);
            tabTitles.add(R.string.library);
            tabPositions.put(Tab.LIBRARY, tabTitles.size() - 1);

            if (isWideScreen(fragment)) {
                fragmentFactories.add(OfflineEpisodesListFragment::new);
                tabTitles.add(R.string.offline);
                tabPositions.put(Tab.OFFLINE, tabTitles.size() - 1);
            }

            fragmentFactories.add(PlaylistsGridFragment::new);
            tabTitles.add(R.string.playlists);
            tabPositions.put(Tab.PLAYLISTS, tabTitles.size() - 1);
        }

        public int getPositionForTab(@NonNull Tab tab) {
            Integer position = tabPositions.get(tab);
            // Returns -1 for a tab not shown, such as OFFLINE on a narrow screen.
            return position != null ? position : -1;
        }

        public Tab getTabForPosition(int position) {
            // Linear search of the map values; returns null when no tab has this position.
            for (Map.Entry<Tab, Integer> e : tabPositions.entrySet()) {
                if (e.getValue() == position) {
                    return e.getKey();
                }
            }
            return null;
        }

        public @StringRes int getTabTitle(@IntRange(from = 0) int position) {
            if (position >= 0 && position < tabTitles.size()) {
                return tabTitles.get(position);
            }

            DebugLogger.warn("PodcastGuru", "My podcasts: Can't get tab title for invalid position: " + position);
            return 0;
        }

        public final boolean isWideScreen(Fragment fragment) {
            // Compares the screen width in pixels with the tab title font size.
            Context context = fragment.requireContext();
            Resources res = fragment.getResources();

            // For example, a converted width of 800 px with a 32 px font gives a ratio of 25,
            // which counts as wide; 800 px with a 40 px font gives 20, which does not.
            float screenWidthDp = res.getConfiguration().screenWidthDp;
            float screenWidthPx = (float) AndroidUtils.dpToPx(context, (int) screenWidthDp);
            float fontSizePx = res.getDimension(R.dimen.tab_title_font_size);
            float spacingRatio = screenWidthPx / fontSizePx;

            DebugLogger.debug("PodcastGuru", "screenWidthPx / fontSizePx ratio: " + spacingRatio);
            // The check is strict, so a ratio of exactly 23 counts as narrow.
            return spacingRatio > 23;
        }

        @Override
        public int getItemCount() {
            return fragmentFactories.size();
        }

        @Override
        public Fragment createFragment(int position) {
            // Each call runs the factory and so returns a new fragment; invalid positions return
            // null after a warning.
            if (position >= 0 && position < fragmentFactories.size()) {
                return fragmentFactories.get(position).get();
            }

            DebugLogger.warn("PodcastGuru", "My podcasts: Can't instantiate fragment for invalid position: " + position);
            return null;
        }
    }

    /**
     * Requested tab that onResume applies and then clears; jumpToOfflineTab sets it when there is
     * no activity.
     */
    public Tab pendingTab = null;
    /**
     * Last tab reported to analytics; repeats of the same tab are not logged again.
     */
    public Tab currentTab;

    public enum Tab {
        LATEST("LatestEpisodesList"),
        LIBRARY("PodcastLibrary"),
        OFFLINE("OfflineEpisodesList"),
        PLAYLISTS("Playlists");

        public final String label;

        Tab(String label) {
            this.label = label;
        }

        /**
         * Lists all four tabs, including OFFLINE, whether or not the adapter shows it.
         */
        public static Tab[] getAllTabs() {
            return new Tab[] { LATEST, LIBRARY, OFFLINE, PLAYLISTS };
        }

        public static String getLabel(Tab tab) {
            return tab.label;
        }
    }

    public int getTabPosition(Tab tab) {
        // Returns -1 when the adapter isn't built, the tab is null, or the tab isn't shown.
        return tabAdapter != null && tab != null ? tabAdapter.getPositionForTab(tab) : -1;
    }

    public void jumpToOfflineTab() {
        // Without an activity, the jump is deferred to the next onResume.
        if (getActivity() == null) {
            pendingTab = Tab.OFFLINE;
            return;
        }

        int offlinePosition = getTabPosition(Tab.OFFLINE);
        int playlistsPosition = getTabPosition(Tab.PLAYLISTS);

        // When Offline isn't shown, falls back to the Playlists page and opens the offline
        // playlist screen.
        if (offlinePosition >= 0) {
            viewPager.setCurrentItem(offlinePosition);
        } else if (playlistsPosition >= 0) {
            viewPager.setCurrentItem(playlistsPosition);
            openOfflinePlaylist();
        } else {
            DebugLogger.error("PodcastGuru", "jumpToOfflineTab: no tab position info");
        }
    }

    public final void onTabSelected(int position) {
        Tab selectedTab = tabAdapter.getTabForPosition(position);
        // Unknown positions and the already current tab are skipped, so one tab is logged once per
        // visit.
        if (selectedTab == null || selectedTab == currentTab) {
            return;
        }
        currentTab = selectedTab;
        Analytics.logScreenView(getContext(), Tab.getLabel(currentTab));
    }

    public void setPendingTab(Tab pendingTab) {
        this.pendingTab = pendingTab;
    }

    public final void openOfflinePlaylist() {
        // Opens the "offline" playlist, looked up by name.
        Context context = requireContext();
        AppComponents.getInstance()
                .getPlaylistRepository(context)
                .loadExtendedPlaylistInfo("offline", createBoostCallback(),
                        offlinePlaylist -> {
                            // Casts the loaded result to ExtPlaylistInfo and starts
                            // PlaylistActivity with the captured context; load errors are only
                            // logged.
                            Intent i = PlaylistActivity.createIntent(context, (ExtPlaylistInfo) offlinePlaylist);
                            startActivity(i);
                        }, err ->
                                DebugLogger.error("PodcastGuru", "jumpToOfflineTab: couldn't load OFFLINE playlist info"));
    }

    @Override
    public void onMiniPlayerInsetChanged(int position) {
        // Forwards only while added, and only to child fragments that implement MiniPlayerInsetListener.
        if (isAdded()) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof MiniPlayerInsetListener) {
                    ((MiniPlayerInsetListener) f).onMiniPlayerInsetChanged(position);
                }
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mypodcasts, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        tabAdapter = new TabAdapter(this);
        viewPager.setAdapter(tabAdapter);
        // A page limit equal to the tab count keeps every tab's fragment alive once created.
        viewPager.setOffscreenPageLimit(tabAdapter.getItemCount());
        // Swiping between pages follows AppConfig; tapping tabs still switches pages.
        viewPager.setUserInputEnabled(AppConfig.isEnableSwipePaging());

        TabLayout tabs = view.findViewById(R.id.sliding_tabs);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);

        new TabLayoutMediator(tabs, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Titles come from TabAdapter, so an invalid position gets resource 0.
                tab.setText(tabAdapter.getTabTitle(position));
            }
        }).attach();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so page changes while paused are neither saved
        // nor logged.
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    public final void finishActionModesInChildren() {
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof ActionModeHost) {
                ((ActionModeHost) f).finishActionMode();
            }
        }
    }

    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Saves the raw page index, which onResume reads back as the default start page.
            Prefs.putInt(getContext(), "key_last_my_podcasts_frag", position);
            // Ends action modes in every child that hosts one before switching tabs.
            finishActionModesInChildren();
            onTabSelected(position);
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();

        // getTabPosition returns -1 when there is no pending tab.
        int openTo = getTabPosition(pendingTab);
        if (openTo < 0 && pendingTab == Tab.OFFLINE) {
            // Fall back to the 'Playlists' tab when the Offline tab isn't shown.
            Tab fallbackTab = Tab.PLAYLISTS;
            openTo = getTabPosition(fallbackTab);
            openOfflinePlaylist();
        }
        if (openTo < 0) {
            // Without a usable pending tab, the saved index is used, defaulting to Library's
            // position (1).
            openTo = Prefs.getInt(getContext(), "key_last_my_podcasts_frag", tabAdapter.getPositionForTab(Tab.LIBRARY));
        }
        if (openTo >= 0) {
            viewPager.setCurrentItem(openTo, false /*smoothScroll*/);
        }
        // Cleared so that the request applies to one resume only.
        pendingTab = null;

        // Registered only after the initial setCurrentItem, so the restored page is not saved
        // again and child action modes are not ended; onTabSelected is called explicitly below
        // instead.
        viewPager.registerOnPageChangeCallback(pageChangeListener);

        // Reset so the current tab is reported again.
        currentTab = null;
        // Logs a screen view for the page that is shown on resume.
        onTabSelected(viewPager.getCurrentItem());
    }
}
