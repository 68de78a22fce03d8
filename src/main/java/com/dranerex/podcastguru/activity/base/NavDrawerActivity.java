/*
 * Base for screens with a left navigation drawer on top of the mini-player activity. onCreate sets
 * the toolbar as the action bar, wires the VIP, share, feedback and FAQ rows, fills the nav list
 * from NavAdapter with item clicks forwarded to onNavItemSelected, and builds a drawer toggle that
 * opens or closes the drawer from the toolbar button. Back presses go through three callbacks on
 * the activity's dispatcher: close the drawer while it is open, a subclass-controlled handler, and
 * the press-again-to-exit guard, whose exitCallback, backExitArmed and mainHandler are shared with
 * BackExitCallback. The VIP rows follow the subscription setting through a listener registered in
 * onCreate and removed in onDestroy.
 */
package com.dranerex.podcastguru.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.BecomeVipActivity;

import java.util.function.Consumer;

import unnamed.AndroidUtils;
import unnamed.BackCallback;
import unnamed.BelmetorHelper;
import unnamed.NavAdapter;
import unnamed.PodcastHelper;
import unnamed.ShareHelper;

public abstract class NavDrawerActivity extends MiniPlayerBaseActivity {

    public DrawerLayout drawerLayout;
    public ListView navList;
    public ActionBarDrawerToggle drawerToggle;
    public NavAdapter navAdapter;
    public View vipUpgradeView;
    public View vipUpgradedView;
    /**
     * Held in a final field so the same instance is passed to both addListener and removeListener.
     */
    public final Consumer<Boolean> settingsChangeListener = this::updateVipVisibility;
    public Toolbar toolbar;

    /**
     * Starts disabled; onAttachedToWindow enables it when gesture navigation is off, and
     * BackExitCallback toggles it on each press.
     */
    public final BackCallback exitCallback = new BackExitCallback(this, false);
    /**
     * Enabled only through setBackCallbackEnabled, and routes back presses to the subclass's
     * handleDrawerBack.
     */
    public final BackCallback backCallback = new BackCallback(false) {
        @Override
        public void handleBack() {
            handleDrawerBack();
        }
    };

    /**
     * Enabled while the drawer is open, through the toggle's open and close events and
     * onPostCreate.
     */
    public final BackCallback drawerBackCallback = new BackCallback(false) {
        @Override
        public void handleBack() {
            handleBackClose();
        }
    };

    /**
     * Whether the exit guard applies at all; BackExitCallback's delayed task reads it before
     * re-enabling.
     */
    public boolean backExitArmed = false;
    /**
     * Main-thread handler shared with BackExitCallback; clearing it cancels any pending re-enable
     * of exitCallback.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** Subclass activities can override for custom back behavior when the drawer is open. */
    public void handleBackClose() {
        closeDrawer();
    }

    public NavAdapter getNavAdapter() {
        return navAdapter;
    }

    /** Sets up the header view for the drawer. */
    public void setupDrawerHeader() {
        View leftDrawer = findViewById(R.id.left_drawer);
        leftDrawer.setBackgroundResource(R.color.drawer_header_bg);
        FrameLayout headerLayout = findViewById(R.id.header_layout);
        // Inflated without a parent and added to header_layout, so each call adds another header.
        headerLayout.addView(getLayoutInflater().inflate(R.layout.drawer_header_view, null, false));
    }

    public abstract void onNavItemSelected(int position);

    /** Handles back presses while enabled through setBackCallbackEnabled. */
    public abstract void handleDrawerBack();

    /**
     * Override this to add behavior when the nav drawer slides open.
     */
    public void onDrawerOpenedHook() {

    }

    /**
     * Override this to add behavior when the nav drawer closes.
     */
    public void onDrawerClosedHook() {

    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Inner class so each click reaches this activity's onNavItemSelected with the tapped row
     * position.
     */
    public class NavItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            NavDrawerActivity.this.onNavItemSelected(position);
        }
    }

    /**
     * The checked state shows only if navList has a choice mode set.
     */
    public void setNavItemChecked(final int position) {
        navList.setItemChecked(position, true);
    }

    public void setBackCallbackEnabled(boolean isEnabled) {
        backCallback.setEnabled(isEnabled);
    }

    /**
     * true shows the upgraded row and hides the upgrade row, false does the reverse; the nav list
     * adapter is then told to redraw.
     */
    public void updateVipVisibility(boolean hasUpgraded) {
        vipUpgradedView.setVisibility(hasUpgraded ? View.VISIBLE : View.GONE);
        vipUpgradeView.setVisibility(!hasUpgraded ? View.VISIBLE : View.GONE);
        navAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The press-back-again-to-exit protection is only armed without gesture navigation.
        backExitArmed = !AndroidUtils.isGestureNavigationOn(this);
        // Clearing the handler drops any leftover re-enable task, so it cannot override the value
        // just set.
        exitCallback.setEnabled(backExitArmed);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Passes configuration changes on to the drawer toggle.
     *
     * @param newConfig The new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is null until onCreate builds it.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextAppearance(this, R.style.AppTheme_TextAppearance_NavTitle);
        setSupportActionBar(toolbar);

        // Both VIP rows open the same screen, closing the drawer first.
        final View.OnClickListener becomeVipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                Intent intent = new Intent(NavDrawerActivity.this, BecomeVipActivity.class);
                startActivity(intent);
            }
        };

        vipUpgradeView = findViewById(R.id.vip_upgrade);
        vipUpgradedView = findViewById(R.id.vip_upgraded);
        vipUpgradeView.setOnClickListener(becomeVipClickListener);
        vipUpgradedView.setOnClickListener(becomeVipClickListener);

        findViewById(R.id.share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                ShareHelper.shareApp(NavDrawerActivity.this);
            }
        });
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                BelmetorHelper.showBelmetor(NavDrawerActivity.this);
            }
        });
        findViewById(R.id.faq).setOnClickListener(v ->
                PodcastHelper.openUrl(NavDrawerActivity.this, "https://appsite.example/faq/"));

        // Assigned after the click listeners above, which read drawerLayout only when clicked.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navList = (ListView) findViewById(R.id.nav_list);

        navAdapter = new NavAdapter(this);
        navList.setAdapter(navAdapter);
        navList.setOnItemClickListener(new NavItemClickListener());

        // Besides the base behaviour, each open or close event refreshes the options menu, calls
        // the subclass hook and switches drawerBackCallback.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                onDrawerClosedHook();
                drawerBackCallback.setEnabled(false);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                onDrawerOpenedHook();
                drawerBackCallback.setEnabled(true);
            }
        };

        // With the built-in indicator off, the toolbar button shows this menu icon and its clicks
        // go to the listener below, which toggles the drawer by hand.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_active);

        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean drawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
                if (drawerOpen) {
                    closeDrawer();
                } else {
                    openDrawer();
                }
            }
        });

        drawerLayout.addDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The dispatcher tries enabled callbacks newest first, so this order sets priority:
        // drawerBackCallback, then backCallback, then exitCallback, then the default finish.
        this.getOnBackPressedDispatcher().addCallback(exitCallback);
        this.getOnBackPressedDispatcher().addCallback(backCallback);
        this.getOnBackPressedDispatcher().addCallback(drawerBackCallback);

        // Applies the current subscription state once before listening for later changes.
        updateVipVisibility(getPrefs().isSubscribed());
        getPrefs().addListener(settingsChangeListener);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, pairing with addListener in onCreate.
        getPrefs().removeListener(settingsChangeListener);
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer callback to the drawer's state after creation, including a drawer
        // restored open, then syncs the toggle's indicator.
        drawerBackCallback.setEnabled(drawerLayout.isDrawerOpen(GravityCompat.START));
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle.
        if (drawerToggle != null) {
            // The toggle's result is ignored, so the item also reaches super.
            drawerToggle.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }
}
