/*
 * Tracks whether the user has VIP through Play Billing, as a process-wide singleton. The
 * constructor connects the client; once setup succeeds, it loads the subscription's product
 * details and queries owned subscriptions, then one-time purchases. handlePurchases picks the VIP
 * purchase, acknowledges it when needed, saves the flag in AppSettings and posts the status. New
 * purchases arrive through onPurchasesUpdated and are also reported for the backend. getStatus
 * derives the status from vipPurchase and backendVip on each call, so those two fields are the
 * state behind statusLiveData.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP status from Play Billing: the yearly subscription, the legacy one-time VIP purchase, or VIP
 * granted by the backend. Until billing answers, the status is NOT_SUBSCRIBED.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    public static final String VIP_SUBSCRIPTION_ID = "vip_subscription";
    public static final String LEGACY_VIP_ID = "vip_legacy";
    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms, compared against elapsedRealtime so wall-clock
     * changes don't affect it.
     */
    public static final long STALE_MS = 60 * 60 * 1000L;

    public enum VipStatus {
        NOT_SUBSCRIBED, PENDING, SUBSCRIBED, LEGACY_VIP, FIREBASE_VIP;

        /**
         * PENDING does not grant VIP; only a completed purchase or the backend flag does.
         */
        public boolean grantsVip() {
            return this == SUBSCRIBED || this == LEGACY_VIP || this == FIREBASE_VIP;
        }

        public boolean isPurchasePending() {
            return this == PENDING;
        }
    }

    /**
     * Created lazily under the class lock by getInstance.
     */
    public static BillingManager instance;

    public final Context appContext;
    public final BillingClient billingClient;
    /**
     * Starts NOT_SUBSCRIBED and is written only with postValue, so updates from billing callbacks
     * reach observers on the main thread.
     */
    public final MutableLiveData<VipStatus> statusLiveData = new MutableLiveData<>(VipStatus.NOT_SUBSCRIBED);
    public ProductDetails productDetails;
    public BillingResult billingResult;
    public Purchase vipPurchase;
    public boolean backendVip;
    public boolean cloudSyncPending;
    /**
     * 0 means no query has run yet, which refreshIfStale treats as stale.
     */
    public long lastRefresh;

    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    public BillingManager(Context context) {
        // The application context is kept so the singleton holds no activity.
        appContext = context.getApplicationContext();
        billingClient = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        billingResult = result;
        // On failure only the result is kept; nothing retries here, and the next
        // refreshBillingData call reconnects.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            DebugLogger.w("PodcastGuru", "Billing setup failed: " + result.getDebugMessage());
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(VIP_SUBSCRIPTION_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()))
                .build();
        // Product details arrive independently of the purchase query below; until they do,
        // getVipProductId and getProductDetails return null.
        billingClient.queryProductDetailsAsync(params, (detailsResult, list) -> {
            if (detailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                productDetails = list.get(0);
            }
        });
        refreshBillingData();
    }

    @Override
    public void onBillingServiceDisconnected() {
        DebugLogger.w("PodcastGuru", "Billing service disconnected");
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        billingResult = result;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases, true);
        } else {
            // Cancelled or failed flows keep the previous purchase and only republish the status.
            statusLiveData.postValue(getStatus());
        }
    }

    public void refreshIfStale() {
        // Example: refreshed at 10,000 ms elapsed; a call at 3,000,000 ms is skipped, while one at
        // 3,700,000 ms (3,690,000 ms later) queries again.
        if (lastRefresh == 0 || SystemClock.elapsedRealtime() - lastRefresh > STALE_MS) {
            refreshBillingData();
        }
    }

    public void refreshBillingData() {
        if (!billingClient.isReady()) {
            // When the client isn't ready this only reconnects; the query then runs from
            // onBillingSetupFinished, which calls this method once setup succeeds.
            billingClient.startConnection(this);
            return;
        }
        // Stamped before the query, so a failing query still counts as a refresh for
        // refreshIfStale.
        lastRefresh = SystemClock.elapsedRealtime();
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, subscriptions) -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        billingResult = result;
                        return;
                    }
                    // One-time purchases are queried only after subscriptions succeed; if this
                    // second query fails, the subscriptions are still handled on their own.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            (inAppResult, inApp) -> {
                                List<Purchase> all = new ArrayList<>(subscriptions);
                                if (inAppResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    all.addAll(inApp);
                                }
                                handlePurchases(all, false);
                            });
                });
    }

    public final void handlePurchases(List<Purchase> purchases, boolean fromUpdate) {
        Purchase found = null;
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(VIP_SUBSCRIPTION_ID) || purchase.getProducts().contains(LEGACY_VIP_ID)) {
                // The first VIP purchase is taken, and any later one in the PURCHASED state
                // replaces it. Example: [pending subscription, purchased legacy] picks the legacy
                // purchase.
                if (found == null || purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    found = purchase;
                }
            }
        }
        // Replaced on every call, so a query that no longer returns a VIP purchase clears it.
        vipPurchase = found;
        // Only completed purchases are acknowledged; a pending one is acknowledged on a later call
        // once it turns PURCHASED.
        if (found != null && found.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !found.isAcknowledged()) {
            acknowledge(found);
        }
        // Only purchases delivered through onPurchasesUpdated are reported, not those found by the
        // query in refreshBillingData.
        if (fromUpdate && found != null && found.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            reportPurchase(found);
        }
        VipStatus status = getStatus();
        AppSettings.getInstance(appContext).setSubscribed(status.grantsVip());
        statusLiveData.postValue(status);
    }

    public final void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                DebugLogger.w("PodcastGuru", "Acknowledge failed: " + result.getDebugMessage());
            }
        });
    }

    public final void reportPurchase(Purchase purchase) {
        Map<String, Object> report = new HashMap<>();
        // Only the purchase's first product id is reported.
        report.put("productId", purchase.getProducts().get(0));
        report.put("purchaseToken", purchase.getPurchaseToken());
        report.put("orderId", purchase.getOrderId());
        report.put("purchaseTime", purchase.getPurchaseTime());
        // persistReports gets an empty completion callback; nothing here waits on the report.
        PurchaseReportScheduler.getInstance(appContext).persistReports(UserIdentity.fromCurrentUser(),
                Collections.singletonList(report), () -> { });
    }

    public VipStatus getStatus() {
        Purchase purchase = vipPurchase;
        // A completed purchase outranks the backend flag, and both outrank a pending purchase.
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            return purchase.getProducts().contains(LEGACY_VIP_ID) ? VipStatus.LEGACY_VIP : VipStatus.SUBSCRIBED;
        }
        if (backendVip) {
            return VipStatus.FIREBASE_VIP;
        }
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            return VipStatus.PENDING;
        }
        return VipStatus.NOT_SUBSCRIBED;
    }

    public LiveData<VipStatus> getStatusLiveData() {
        return statusLiveData;
    }

    /**
     * Drops VIP granted by the backend for the previous account; billing is asked again.
     */
    public void resetBackendVip() {
        // The status is reposted at once from the purchase alone, before the fresh billing query
        // finishes.
        backendVip = false;
        statusLiveData.postValue(getStatus());
        refreshBillingData();
    }

    public void setCloudSyncPending(boolean pending) {
        cloudSyncPending = pending;
    }

    /**
     * The order id of the purchase that grants VIP, or null.
     */
    public String getVipSource() {
        return vipPurchase == null ? null : vipPurchase.getOrderId();
    }

    public String getVipProductId() {
        return productDetails == null ? null : productDetails.getProductId();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }
}
