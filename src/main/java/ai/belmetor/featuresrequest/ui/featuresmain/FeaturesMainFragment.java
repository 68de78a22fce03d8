/*
 * Hosts the feature-request screen: a two-page pager of feature lists with synced tabs and a sort
 * spinner whose choice is saved and pushed to both lists. onCreate must run before initViews,
 * because it creates the listener list and restores the saved sort that the spinner and the lazily
 * built child fragments read. The pager adapter calls back into getFragment to get each page. Sort
 * changes flow from the spinner listener through notifyListeners to every child fragment created
 * so far.
 */
package ai.belmetor.featuresrequest.ui.featuresmain;

import ai.belmetor.featuresrequest.ui.custom.ActionItem;
import ai.belmetor.featuresrequest.ui.custom.BaseFeatureFragment;
import ai.belmetor.featuresrequest.ui.featuresmain.mainallfeatures.AllFeaturesFragment;
import ai.belmetor.featuresrequest.ui.featuresmain.mainmyfeatures.MyFeaturesFragment;
import ai.belmetor.featuresrequest.ui.newfeature.NewFeatureFragment;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.PlaceHolderUtils;

import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeStyles;
import unnamed.FeaturesListener;
import unnamed.FeatureFlags;
import unnamed.FragmentProvider;
import unnamed.ItemTextFormatter;
import unnamed.FeaturesMainPresenter;
import unnamed.FeaturesMainView;
import unnamed.FullscreenHelper;
import unnamed.LayoutIds;
import unnamed.ViewInsetsUtils;
import unnamed.ColorIds;
import unnamed.FeatureRequestStringIds;
import unnamed.ItemSpinnerAdapter;
import unnamed.FeaturesPagerAdapter;
import unnamed.IdRes;
import unnamed.DrawableIds;

public class FeaturesMainFragment extends BaseFeatureFragment
        implements FeaturesMainView, View.OnClickListener, FragmentProvider {

    /**
     * Child list fragments that receive sort changes; filled only by getFragment and cleared to
     * null in onDestroy.
     */
    public ArrayList<FeaturesListener> listeners;
    public TabLayout tabLayout;
    public LinearLayout tabHolder;
    public ViewPager viewPager;
    public AllFeaturesFragment allFeaturesFragment;
    public MyFeaturesFragment myFeaturesFragment;
    public FeaturesPagerAdapter pagerAdapter;
    /**
     * True when spinner position 0 (top voted) is chosen; boxed, but always assigned from a
     * boolean expression here.
     */
    public Boolean sortByTopVoted = false;
    /**
     * Spinner position of the sort choice (0 or 1), persisted via FeatureFlags; the default 1 is
     * replaced in onCreate.
     */
    public int selectedTab = 1;

    @Override
    public void close() {
        finishActivity();
    }

    @Override
    public void addMenuItems() {
        actionItems.add(new ActionItem(DrawableIds.addFeatureIcon, -1,
                this::onSearchAction, ActionItem.ItemType.ICON));
    }

    public final void onSearchAction() {
        if (presenter != null) {
            ((FeaturesMainPresenter) presenter).openSearch();
        }
    }

    /**
     * Jumps to page 1 before asking both cached pages to reload; pagerAdapter must already be set
     * by initViews or this throws.
     */
    public void refreshLists() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
        ((AllFeaturesFragment) pagerAdapter.getItem(0)).refresh();
        ((MyFeaturesFragment) pagerAdapter.getItem(1)).refresh();

    }

    @Override
    public void openNewFeature() {
        // A detached fragment has no activity to host the new screen, so the request is dropped.
        if (getActivity() == null) {
            return;
        }

        // The new screen is added over this one with a back-stack entry, so pressing back pops it
        // and shows this fragment again.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .add(IdRes.features_request_fragment_container,
                        new NewFeatureFragment())
                .addToBackStack("search_features")
                .commit();
    }

    @Override
    public int getLayout() {
        return LayoutIds.featuresMain;
    }

    @Override
    public String getToolbarTitle() {
        return PlaceHolderUtils.getPlaceHolder(BelmetorCustomTextPlaceHolder.Key.FEATURES_REQUEST,
                getLocalizedString(FeatureRequestStringIds.featuresTitle));
    }

    @Override
    public ActionItem createToolbarAction() {
        return new ActionItem(DrawableIds.closeIcon,
                FeatureRequestStringIds.closeTitle,
                this::refreshFeatures,
                ActionItem.ItemType.ICON);
    }

    private void refreshFeatures() {
        if (presenter != null) {
            ((FeaturesMainPresenter) presenter).loadFeatures();
        }
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The adapter is created first because setupTabs attaches it to the pager, and applyTheme
        // runs last because it reads the tabLayout and tabHolder fields that setupTabs assigns.
        pagerAdapter = new FeaturesPagerAdapter(getChildFragmentManager(), this);
        setupTabs();
        setupSpinner();
        applyTheme();
    }

    @Override
    public void onClick(View view) { // only the spinner holder listens for clicks
        if (view.getId() == IdRes.sortHolder) {
            openSpinner(view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so the cached child fragments and
        // listener list survive rotation.
        setRetainInstance(true);
        presenter = new FeaturesMainPresenter(this);
        listeners = new ArrayList<>();
        // Restores the last sort choice; for example a saved 0 gives sortByTopVoted true, and a
        // saved 1 gives recently updated.
        selectedTab = FeatureFlags.getSavedTab();
        sortByTopVoted = selectedTab == 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops references to the child fragments so they are not held after destruction.
        listeners = null;
    }

    @Override
    public Fragment getFragment(int position) {
        // Every position other than 1 maps to the all-features page. Each page is built once with
        // the current sort and registered as a listener, so later sort changes reach it through
        // notifyListeners.
        if (position != 1) {
            if (allFeaturesFragment == null) {
                allFeaturesFragment = AllFeaturesFragment.newInstance(sortByTopVoted);
                listeners.add(allFeaturesFragment);
            }
            return allFeaturesFragment;
        } else {
            if (myFeaturesFragment == null) {
                myFeaturesFragment = MyFeaturesFragment.newInstance(sortByTopVoted);
                listeners.add(myFeaturesFragment);
            }

            return myFeaturesFragment;
        }
    }
    private void setupTabs() {
        final TabLayout tabLayout = (TabLayout) findViewById(IdRes.tabLayout);
        LinearLayout tabHolder = (LinearLayout) findViewById(IdRes.tabHolder);
        final ViewPager pager = (ViewPager) findViewById(IdRes.pager);

        // If any view is missing, the fields stay unset and applyTheme returns early.
        if (tabLayout == null || tabHolder == null || pager == null) {
            return;
        }
        // Inset padding is applied only on API levels above 34, leaving older devices with the
        // layout's own padding.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewInsetsUtils.applyInsetPadding(tabHolder, true, false, true, false);
        }

        tabLayout.addTab(tabLayout.newTab().setText(getLocalizedString(FeatureRequestStringIds.tabAllFeatures)));
        tabLayout.addTab(tabLayout.newTab().setText(getLocalizedString(FeatureRequestStringIds.tabMyFeatures)));
        tabLayout.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabHolder.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
        pager.setAdapter(pagerAdapter);
        // The two listeners keep the pager and tabs in step: swiping updates the selected tab, and
        // tapping a tab moves the pager.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // The fields are assigned only after every view lookup has succeeded.
        this.tabLayout = tabLayout;
        this.tabHolder = tabHolder;
        this.viewPager = pager;
    }

    private void setupSpinner() {

        if (getContext() == null) {
            return;
        }
        FrameLayout spinnerHolder = (FrameLayout) findViewById(IdRes.sortHolder);
        Spinner spinner = (Spinner) findViewById(IdRes.sortSpinner);

        ContextThemeWrapper theme;
        // The dropdown styling follows the library's light or dark theme through the wrapped
        // context given to the adapter.
        if (Belmetor.getTheme() ==
                BelmetorColorTheme.BelmetorColorThemeLight) {
            theme = new ContextThemeWrapper(getContext(), ThemeStyles.spinnerLight);
        } else {
            theme = new ContextThemeWrapper(getContext(), ThemeStyles.spinnerDark);
        }

        FullscreenHelper.disableDropdownFocus(spinner);

        // List order fixes the meaning of positions: 0 is top voted and 1 is recently updated,
        // matching the position == 0 test below.
        List<String> list = new ArrayList<>();
        list.add(ItemTextFormatter.format(getLocalizedString(FeatureRequestStringIds.sortTopVoted)));
        list.add(ItemTextFormatter.format(getLocalizedString(FeatureRequestStringIds.sortRecentlyUpdated)));

        ItemSpinnerAdapter adapter = new ItemSpinnerAdapter(theme, LayoutIds.spinnerItem, LayoutIds.spinnerDropdownItem, list);

        spinner.setAdapter(adapter);

        // On each selection the choice is highlighted, persisted for the next onCreate, and
        // broadcast to the child lists.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                sortByTopVoted = position == 0;
                selectedTab = position;

                FeatureFlags.saveSelectedTab(selectedTab);
                notifyListeners(sortByTopVoted);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The initial selection comes from the sort restored in onCreate; the listener is attached
        // first, so it sees this selection.
        if (sortByTopVoted) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }

        if (spinnerHolder != null) {
            spinnerHolder.setOnClickListener(this);
        }

        if (sortByTopVoted) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }
    }

    /**
     * Only fragments already created by getFragment are notified; pages not yet built pick up the
     * current sort when created.
     */
    public void notifyListeners(boolean sortByLike) {
        for (FeaturesListener listener : listeners) {
            listener.onSortChanged(sortByLike);
        }
    }

    private void applyTheme() {
        TabLayout tabLayout = this.tabLayout;

        if (tabHolder == null || tabLayout == null) {
            return;
        }

        // The light theme uses the configured primary color, as in setupTabs, while any other
        // theme replaces it with the dark tab background resource.
        if (Belmetor.getTheme()
                == BelmetorColorTheme.BelmetorColorThemeLight) {
            tabHolder.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
            tabLayout.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
        } else {
            tabHolder.setBackgroundColor(getResources().getColor(ColorIds.darkTabBackground));
            tabLayout.setBackgroundColor(getResources().getColor(ColorIds.darkTabBackground));
        }

        this.tabLayout = tabLayout;
    }

    /**
     * Opens the spinner's dropdown programmatically when its surrounding holder is tapped, so the
     * whole holder acts as the trigger.
     */
    public void openSpinner(View view) {
        Spinner spinner = (Spinner) findViewById(IdRes.sortSpinner);
        if (spinner != null) {
            spinner.performClick();
        }
    }

}
