/*
 * Shows the VIP offer and drives a Play Billing purchase of the product that BillingManager
 * supplies. It switches between the offer layout, which shows the price, and the success layout
 * based on VipStatus. The status is checked on resume and also observed through the manager's
 * status LiveData. Starting a purchase launches the billing flow, then polls for fresh billing
 * data every second while the offer layout is still visible. Reaching success, an error or destroy
 * clears all pending Handler callbacks, which stops the polling. A host activity implementing
 * VipResultHandler can take over the success outcome.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.google.android.material.snackbar.Snackbar;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import java.util.Collections;
import java.util.List;

import unnamed.BillingManager;
import unnamed.Analytics;
import unnamed.DebugLogger;
import unnamed.HtmlText;
import androidx.core.content.ContextCompat;

public class BecomeVipFragment extends BaseFragment {

    /**
     * Returns true when the host has handled the result itself; the fragment then leaves its
     * layouts unchanged. The argument is the state of the cloud sync checkbox.
     */
    public interface VipResultHandler {
        boolean interceptVipResult(boolean cloudSyncEnabled);
    }

    /**
     * Runs the one-second refresh loop; showSuccessState, showBillingError and onDestroy clear
     * everything posted to it.
     */
    public final Handler handler = new Handler();

    public View initialLayout;
    public View successLayout;
    public TextView successTitle;
    public TextView successMsg;
    public TextView vipNews;
    public View bottomBar;

    public TextView priceText;

    public CheckBox cloudSyncCheckbox;

    public BillingManager billingManager;

    /**
     * Only ensures the analytics screen view is logged once, on the first status this fragment
     * instance sees.
     */
    public boolean purchaseHandled;
    /**
     * Last billing response code acted on. It stops the launch result and a later status update
     * for the same error from showing two snackbars. startPurchase resets it to MIN_VALUE, so the
     * same error after a retry is shown again.
     */
    public int lastResponseCode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_become_vip, container, false);

        initialLayout = root.findViewById(R.id.initial_layout);
        successLayout = root.findViewById(R.id.success_layout);
        successTitle = root.findViewById(R.id.success_title);
        successMsg = root.findViewById(R.id.success_msg);
        vipNews = root.findViewById(R.id.vip_news);
        bottomBar = root.findViewById(R.id.bottom_bar);

        priceText = root.findViewById(R.id.msg_price);

        cloudSyncCheckbox = root.findViewById(R.id.cloud_sync_checkbox);

        initialLayout.setScrollbarFadingEnabled(false);

        TextView vipListA = root.findViewById(R.id.vip_option_list_a);
        vipListA.setText(HtmlText.fromHtml(getString(R.string.vip_option_list_a)));

        TextView vipListB = root.findViewById(R.id.vip_option_list_b);
        vipListB.setText(HtmlText.fromHtml(getString(R.string.vip_option_list_b)));

        TextView vipListE = root.findViewById(R.id.vip_option_list_e);
        vipListE.setText(HtmlText.fromHtml(getString(R.string.vip_option_list_e)));

        root.findViewById(R.id.become_vip_btn).setOnClickListener(view -> startPurchase());
        root.findViewById(R.id.not_now_btn).setOnClickListener(view -> finish());

        // Every status emission re-runs the layout decision. The observer is tied to the view
        // lifecycle, so it stops when the view is destroyed.
        BillingManager.getInstance(requireContext()).getStatusLiveData().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object value) {
                handleStatus((BillingManager.VipStatus) value);
            }

            public void handleStatus(BillingManager.VipStatus status) {
                if (!purchaseHandled) {
                    logVipStatus(status);
                    purchaseHandled = true;

                }

                handleSubscriptionUpdate(status);
            }
        });

        // Assigned after the observer is registered. This is enough because LiveData dispatches
        // only once the owner is started, which happens after onCreateView returns.
        billingManager = BillingManager.getInstance(requireContext());

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a pending refresh so it cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private void finish() {
        requireActivity().finish();
    }

    /**
     * A null status means billing data is not loaded yet, so the layouts stay as inflated. A
     * stored subscribed flag in preferences still shows success when billing reports no purchase.
     */
    public final void checkBillingStatus() {
        BillingManager.VipStatus status = billingManager.getStatus();
        if (status == null) {
            return;
        }
        if (status.isPurchasePending() || status.grantsVip()) {
            DebugLogger.debug("PodcastGuru", "Check Billing State: VIP=" + status.grantsVip() + ", PENDING=" + status.isPurchasePending());
            showSuccessState(status.isPurchasePending());
        } else {
            DebugLogger.debug("PodcastGuru", "Check Billing Status: NO_PURCHASE");
            if (getPreferences().isSubscribed()) {
                showSuccessState(false);
            } else {
                showPurchaseOffer();
            }
        }
    }

    /**
     * Subscription offers take priority: the price of the first phase of the first offer. If that
     * offer has no phases the result is null, with no fallback to the one-time price. The one-time
     * price is used only when there are no subscription offers.
     */
    public final String getSubscriptionPrice(ProductDetails productDetail) {
        if (productDetail == null) {
            return null;
        }

        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailses = productDetail.getSubscriptionOfferDetails();
        if (subscriptionOfferDetailses != null && !subscriptionOfferDetailses.isEmpty()) {
            List<ProductDetails.PricingPhase> pricingPhases = subscriptionOfferDetailses.get(0).getPricingPhases().getPricingPhaseList();
            if (!pricingPhases.isEmpty()) {
                return pricingPhases.get(0).getFormattedPrice();
            }
            return null;
        }

        if (productDetail.getOneTimePurchaseOfferDetails() != null) {
            return productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }

        return null;
    }

    public final void startPurchase() {
        BillingManager.VipStatus status = billingManager.getStatus();
        // A purchase is already pending, so no second billing flow is launched; the processing
        // message is shown instead.
        if (status != null && status.isPurchasePending()) {
            showSuccessState(true);
            return;
        }

        lastResponseCode = Integer.MIN_VALUE;

        BillingClient client = billingManager.getBillingClient();
        ProductDetails productDetails = billingManager.getProductDetails();

        // While the client or product details are not loaded, the button does nothing.
        if (client != null && productDetails != null) {
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
            List<ProductDetails.SubscriptionOfferDetails> products = productDetails.getSubscriptionOfferDetails();
            // A subscription purchase uses the first offer's token; a product with no subscription
            // offers goes without one.
            if (products != null && !products.isEmpty()) {
                productDetailsParams.setOfferToken(products.get(0).getOfferToken());
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productDetailsParams.build())).build();

            BillingResult result = client.launchBillingFlow(requireActivity(), billingFlowParams);
            // OK only means the billing UI opened, so polling starts and waits for the purchase to
            // show up in the status.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                showBillingError(result);
            } else {
                schedulePurchaseRefresh();
            }
        }
    }

    public final void showPurchaseOffer() {
        successLayout.setVisibility(View.GONE);
        initialLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        String price = getSubscriptionPrice(billingManager.getProductDetails());
        if (!TextUtils.isEmpty(price)) {
            // The price is suffixed with "/" and the year string, for example a price of 9.99
            // becomes "9.99/year".
            priceText.setText(price + "/" + getString(R.string.year));
        } else {
            DebugLogger.warn("PodcastGuru", "Can't fetch subscription price");
        }
    }

    /**
     * VIP takes precedence over pending, and pending over an error. An error is shown only when
     * the last billing result is not OK.
     */
    public final void handleSubscriptionUpdate(BillingManager.VipStatus status) {
        BillingResult result = billingManager.getBillingResult();

        if (status.grantsVip()) {
            showSuccessState(false);
        } else if (status.isPurchasePending()) {
            showSuccessState(true);
        } else if (result != null && result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showBillingError(result);
        }
    }

    public final void showSuccessState(boolean pending) {
        // Polling is stopped first, even if the fragment has detached.
        handler.removeCallbacksAndMessages(null);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof VipResultHandler) {
            VipResultHandler vipResultHandler = (VipResultHandler) activity;
            boolean cloudSyncEnabled = cloudSyncCheckbox.isChecked();
            if (vipResultHandler.interceptVipResult(cloudSyncEnabled)) {
                return;
            }
        }

        // Hosts that do not intercept the result must be AppCompatActivity, or this cast throws.
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.vip_news_amp_benefits);
        }

        successTitle.setText(pending ? R.string.thank_you : R.string.congratulations_you_are_vip);

        if (pending) {
            successTitle.setText(R.string.thank_you);
            successMsg.setText(R.string.your_purchase_is_being_processed);
        } else {
            successTitle.setText(R.string.congratulations_you_are_vip);

            // Legacy and Firebase VIP holders get a different welcome message from new
            // subscribers.
            if (billingManager.getStatus() == BillingManager.VipStatus.LEGACY_VIP ||
                    billingManager.getStatus() == BillingManager.VipStatus.FIREBASE_VIP) {

                successMsg.setText(HtmlText.fromHtml(getString(R.string.vip_msg_og)));
            } else {
                successMsg.setText(HtmlText.fromHtml(getString(R.string.vip_msg)));
            }

            vipNews.setText(HtmlText.fromHtml(getString(R.string.vip_news)));
        }

        successLayout.setVisibility(View.VISIBLE);
        initialLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        checkBillingStatus();
    }

    public final void logVipStatus(BillingManager.VipStatus status) {
        Analytics.logScreenView(requireContext(), status.grantsVip() ? "VIPNews" : "VIPSignup");
    }

    /**
     * Reposts itself every 1000 ms. It stops once the offer layout is hidden by the success state,
     * or when the handler is cleared. Each refresh can emit a new status through the LiveData
     * observer.
     */
    public final void schedulePurchaseRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (initialLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                billingManager.refreshBillingData();
                schedulePurchaseRefresh();
            }
        }, 1000);
    }

    public final void showBillingError(BillingResult result) {
        DebugLogger.debug("PodcastGuru", "BillingFlow error: " + result.getDebugMessage() + ", response code: " + result.getResponseCode());

        handler.removeCallbacksAndMessages(null);

        int responseCode = result.getResponseCode();
        // The same code as last time was already handled, so no second snackbar appears.
        if (responseCode == lastResponseCode) {
            return;
        }
        lastResponseCode = responseCode;

        switch(responseCode) {
            case BillingClient.BillingResponseCode.OK:
            // A user cancel shows nothing; the offer simply stays on screen.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // don't care
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // The item is already owned, so a refresh is requested to bring the status up to
                // date with the purchase.
                showSnackbar(getString(R.string.your_purchase_should_become_available_soon));
                billingManager.refreshBillingData();
                break;
            default:
                showSnackbar(getString(R.string.unable_to_finish_purchase));
                break;
        }
    }

    public final void showSnackbar(String msg) {
        Snackbar sb = Snackbar.make(requireView(), msg, Snackbar.LENGTH_LONG);
        // The snackbar background uses the app's primary colour instead of the default.
        sb.getView().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.appPrimaryColour));
        sb.show();
    }
}
