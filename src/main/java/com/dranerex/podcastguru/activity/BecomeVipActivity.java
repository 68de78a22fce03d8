/*
 * Hosts the VIP screen and decides what happens when that screen reports a result. A user without
 * a non-anonymous account who receives VIP is moved to a sign-in screen. A signed-in user who
 * receives VIP has cloud sync marked pending and turned on. resultSet makes the result get set
 * only once: onContinue sets OK, and otherwise finish works it out from the current billing
 * status.
 */
package com.dranerex.podcastguru.activity;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.BecomeVipFragment;
import com.dranerex.podcastguru.fragment.profile.SignInFragment;

import unnamed.AppComponents;
import unnamed.BillingManager;
import unnamed.FirebaseAuthHelper;

public class BecomeVipActivity extends SingleFragmentBaseActivity
        implements BecomeVipFragment.VipResultHandler, SignInFragment.ContinueListener {
    /**
     * Becomes true once a result is chosen, so finish does not overwrite the result already set by
     * onContinue.
     */
    public boolean resultSet;
    @Override
    public Fragment createMainFragment() {
        return new BecomeVipFragment();
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public String getActionBarTitle() {
        // The title depends on whether the prefs report a subscription.
        String title = getPrefs().isSubscribed()
                ? getString(R.string.vip_news_amp_benefits)
                : getString(R.string.become_a_vip_user);
        return title;
    }

    @Override
    public boolean interceptVipResult(boolean vipReceived) {
        if (!FirebaseAuthHelper.isNonAnonymousUser()) {
            if (!vipReceived) {
                // No account and no VIP: the method returns false and shows nothing.
                return false;
            }

            // Not signed in: show the sign-in fragment in place of the VIP screen.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SignInFragment.newInstance(true)).commit();
            getSupportActionBar().setTitle(R.string.sign_in_for_cloud_sync);
            return true;
        } else {
            if (vipReceived) {
                // Mark cloud sync as pending and turn it on for the signed-in account.
                BillingManager.getInstance(this).setCloudSyncPending(true);
                AppComponents.enableCloudSync(BecomeVipActivity.this);
            }
            return false; // let the VIP activity close.
        }
    }

    @Override
    public void onContinue() {
        resultSet = true;
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        if (!resultSet) {
            resultSet = true;
            // Report whether the user currently has VIP status.
            BillingManager.VipStatus vs = BillingManager.getInstance(this).getStatus();
            // A null status counts as not VIP and gives RESULT_CANCELED.
            boolean vip = vs == null ? false : vs.grantsVip();
            setResult(vip ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
        super.finish();
    }
}
