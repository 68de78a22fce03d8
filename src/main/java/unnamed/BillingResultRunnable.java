/*
 * Runnable that passes a stored BillingResult to the setupCallback of a BillingClientWrapper when
 * it runs. Both values are fixed at construction.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzc;

public final class BillingResultRunnable implements Runnable {
	public final BillingClientWrapper listener;
	public final com.android.billingclient.api.BillingResult billingResult;

	public BillingResultRunnable(BillingClientWrapper listener, com.android.billingclient.api.BillingResult billingResult) {
		this.listener = listener;
		this.billingResult = billingResult;
	}

	@Override
	public final void run() {
		BillingClientWrapper listener = this.listener;
		com.android.billingclient.api.BillingResult billingResult = this.billingResult;

		try {
			// Any Throwable from this call is caught and passed to zzc.zzo with the BillingClient
			// tag, so run() does not rethrow it.
			com.android.billingclient.api.b.F0(listener.setupCallback).a(billingResult);
		} catch (Throwable throwable) {
			zzc.zzo("BillingClient", "Exception calling onBillingSetupFinished.", throwable);
		}
	}
}
