/*
 * Hosts three discover tabs (featured podcasts, popular episodes, browse) in a ViewPager2 linked
 * to a TabLayout, with titles set by a TabLayoutMediator. The tab shown on resume is selectedTab
 * when one was set, otherwise the last tab saved in Prefs; the page-change callback, registered
 * only between onResume and onPause, saves each selected tab and logs it as a screen view.
 * Mini-player inset changes are forwarded to the child tab fragments, and the inset value itself
 * is taken from the host activity.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dranerex.podcastguru.R;

import unnamed.AppConfig;
import unnamed.Analytics;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import unnamed.DebugLogger;
import unnamed.MiniPlayerInsetListener;
import unnamed.Prefs;
import unnamed.MiniPlayerInsetProvider;
import androidx.core.content.ContextCompat;

public class DiscoverFragment extends Fragment implements MiniPlayerInsetListener, MiniPlayerInsetProvider {

    public static String TAG = "DiscoverFragment";

    public ViewPager2 viewPager;
    /**
     * -1 means no tab was chosen in this fragment yet, so onResume falls back to the saved
     * preference.
     */
    public int selectedTab = -1;

    /**
     * Indexed by pager position, so the order must match TabPagerAdapter.createFragment and the
     * tab titles.
     */
    public static final String[] TAB_NAMES = {
            "FeaturedPodcasts",
            "PopularEpisodes",
            "BrowsePodcasts"
    };

    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Saves the position under key_last_discover_frag, which onResume reads when
            // selectedTab is -1.
            Prefs.putInt(getContext(), "key_last_discover_frag", position);
            Analytics.logScreenView(getContext(), TAB_NAMES[position]);
            selectedTab = position;
        }
    };

    /**
     * The inset comes from the host activity when it implements MiniPlayerInsetProvider. Otherwise it is 0.
     */
    @Override
    public int getMiniPlayerInset() {
        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) parentActivity).getMiniPlayerInset();
        }
        return 0;
    }

    /**
     * Only records the index; the pager moves to it on the next onResume.
     */
    public void setCurrentTab(int index) {
        selectedTab = index;
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomPaddingInPx) {
        // Skipped when not attached, since getChildFragmentManager can't be used before the
        // fragment is attached.
        if (isAdded()) {
            // The tab pages are children of this fragment because the pager adapter was built with
            // it, so they appear in this list.
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof MiniPlayerInsetListener) {
                    ((MiniPlayerInsetListener) fragment).onMiniPlayerInsetChanged(bottomPaddingInPx);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabPagerAdapter(this));
        // Swiping between tabs follows AppConfig; tapping a tab still changes the page.
        viewPager.setUserInputEnabled(AppConfig.isEnableSwipePaging());

        TabLayout tl = view.findViewById(R.id.sliding_tabs);
        tl.setTabGravity(TabLayout.GRAVITY_FILL);
        tl.setSelectedTabIndicatorColor(ContextCompat.getColor(requireContext(), R.color.pg_tab_indicator_color));

        TabLayoutMediator tlm = new TabLayoutMediator(tl, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // Only positions 0 to 2 exist, matching getItemCount.
                        switch (position) {
                            case 0:
                                tab.setText(R.string.featured);
                                break;

                            case 1:
                                tab.setText(R.string.popular);
                                break;

                            case 2:
                                tab.setText(R.string.browse);
                                break;
                        }
                    }
                });
        tlm.attach();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "Discover");

        // For example, with selectedTab -1 and 2 saved, the browse tab opens; the jump is not
        // animated.
        int page = selectedTab != -1 ? selectedTab : Prefs.getInt(getContext(), "key_last_discover_frag");
        viewPager.setCurrentItem(page, false);

        // Registered after setCurrentItem, so restoring the page on resume neither saves it again
        // nor logs it as a tab screen view.
        viewPager.registerOnPageChangeCallback(pageChangeListener);
    }

    public static class TabPagerAdapter extends FragmentStateAdapter {

        public TabPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            // Must match the length of TAB_NAMES and the three tab titles.
            return 3;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragmentToCreate = null;

            // Only 0 to 2 are requested because getItemCount returns 3.
            switch (position) {
                case 0:
                    fragmentToCreate = new FeaturedPodcastGridFragment();
                    break;

                case 1:
                    fragmentToCreate = new PopularEpisodesFragment();
                    break;

                case 2:
                    fragmentToCreate = new PodcastBrowseFragment();
                    break;

                default:
                    DebugLogger.error("PodcastGuru", "Can't instantiate DiscoverFragment's tab fragment for tab with illegal no " + position);
                    return null;
            }

            // Each tab fragment gets an empty argument Bundle.
            Bundle args = new Bundle();
            fragmentToCreate.setArguments(args);
            return fragmentToCreate;
        }
    }
}
