/*
 * Hosts the feature-request screens in one fragment container. onCreate applies the SDK locale and
 * theme, inflates the layout and, on a fresh start only, places FeaturesMainFragment in the
 * container. Fragments call the public methods to pop the back stack, to refresh lists or vote
 * counts in fragments found in the manager, to show a login prompt or to launch ThanksActivity.
 * The plugin's state is 1 from onCreate and 0 after onDestroy, which also posts a
 * ForegroundAvailable event. Back presses are ignored while the current fragment is an
 * ActivityFlag reporting active.
 */
package ai.belmetor.featuresrequest.ui;

import ai.belmetor.featuresrequest.FeaturesRequestPlugin;
import ai.belmetor.featuresrequest.ui.custom.ThanksActivity;
import ai.belmetor.featuresrequest.ui.featuredetails.FeatureDetailsFragment;
import ai.belmetor.featuresrequest.ui.featuresmain.FeaturesMainFragment;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library._InstabugActivity;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.util.LocaleUtils;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

import unnamed.ActivityFlag;
import unnamed.FullscreenHelper;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.BelmetorDialog;
import unnamed.FeatureRequestStringIds;
import unnamed.SdkThemeStyles;

public class FeaturesRequestActivity extends AppCompatActivity implements _InstabugActivity {

    /**
     * Holds the dialog from the latest showDialog call; it stays null until then, so dismissDialog
     * does nothing before the first prompt.
     */
    public BelmetorDialog dialog;

    public void dismissDialog() {
        if (this.dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * If the plugin is not registered with the core, nothing happens, and the ForegroundAvailable
     * event is not posted either.
     */
    public void setPluginState(boolean activityState) {
        FeaturesRequestPlugin featuresPlugin =
                (FeaturesRequestPlugin) InstabugCore.getXPlugin(FeaturesRequestPlugin.class);
        if (featuresPlugin != null) {
            if (activityState) {
                featuresPlugin.setState(1);
            } else {
                featuresPlugin.setState(0);
                IBGCoreEventPublisher.post(IBGSdkCoreEvent.ForegroundAvailable.INSTANCE);
            }
        }
    }

    /**
     * Only the first FeatureDetailsFragment in the manager gets its count raised; with none
     * attached this does nothing.
     */
    public void refreshFeatureDetails() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof FeatureDetailsFragment) {
                FeatureDetailsFragment featureDetailsFragment = (FeatureDetailsFragment) fragment;
                featureDetailsFragment.incrementVoteCount();
                break;
            }
        }
    }

    public void showDialog() {
        // Each call builds a new dialog and overwrites the field, so an earlier dialog still on
        // screen can no longer be reached by dismissDialog.
        dialog = new BelmetorDialog.Builder()
                .setMessage(getString(FeatureRequestStringIds.belmetor_label_login_in_to_vote))
                .setColor(InstabugCore.getPrimaryColor())
                .build(this);

        dialog.show();
    }

    public void showThanksScreen() {

        // popBackStack only enqueues the pop, so the fragment list read below can still contain
        // the fragment being removed.
        getSupportFragmentManager().popBackStack();

        // refresh the features lists
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof FeaturesMainFragment) {
                ((FeaturesMainFragment) fragment).refreshLists();
                break;
            }
        }

        Intent intent = new Intent(this, ThanksActivity.class);
        startActivity(intent);
    }

    // Back from the new-feature form to the lists.
    public void openFeatureDetails() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // The && short-circuits, so the cast runs only after the instanceof check succeeds; a null
        // fragment falls through to the normal back handling.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(IdRes.features_request_fragment_container);
        if (currentFragment instanceof ActivityFlag && ((ActivityFlag) currentFragment).isActive()) {
            return; // since we got a flag and it's on, don't let the user finish this activity
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Locale and theme are set before super.onCreate and setContentView so that the inflated
        // views pick them up.
        LocaleUtils.setLocale(this, InstabugCore.getLocale(this));
        if (Belmetor.getTheme() != null) {
            setTheme(SdkThemeStyles.getFontThemeColor(Belmetor.getTheme()));
        }
        super.onCreate(savedInstanceState);
        if (InstabugCore.isFullScreen()) {
            FullscreenHelper.enableFullscreen(getWindow());
        }
        setContentView(LayoutIds.activity_features_request);

        // On recreation the fragment manager restores the existing fragments, and replacing here
        // would discard that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(IdRes.features_request_fragment_container, new FeaturesMainFragment())
                    .commit();

        }

        setPluginState(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        setPluginState(false);
    }

    @Override
    public void onStop() {
        // Restores the app's own locale when the screen leaves view, undoing the SDK locale set in
        // onCreate.
        LocaleUtils.setAppLocale(this);
        super.onStop();
    }
}
