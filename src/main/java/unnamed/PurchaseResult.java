/*
 * Holds a billing library BillingResult together with its purchase list, exposed through getters.
 */
package unnamed;

import java.util.List;

public final class PurchaseResult {

    public final List purchases;
    public final com.android.billingclient.api.BillingResult billingResult;

    /**
     * Takes the result first, the reverse of the field order.
     */
    public PurchaseResult(com.android.billingclient.api.BillingResult billingResult, List purchases) {
        this.purchases = purchases;
        this.billingResult = billingResult;
    }

    public final com.android.billingclient.api.BillingResult getBillingResult() {
        return this.billingResult;
    }

    public final List getPurchases() {
        return this.purchases;
    }
}
