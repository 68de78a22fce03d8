/*
 * Runnable that calls into the wrapper's billing client. Any Throwable from that call is logged
 * under the "BillingClient" tag with a disconnect message instead of escaping run.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzc;

public final class BillingServiceDisconnectedRunnable implements Runnable {
   public final BillingClientWrapper wrapper;

   public BillingServiceDisconnectedRunnable(BillingClientWrapper wrapper) {
      this.wrapper = wrapper;
   }

   @Override
   public final void run() {
      BillingClientWrapper wrapper = this.wrapper;

      try {
         com.android.billingclient.api.b.F0(wrapper.billingClient).b();
      } catch (Throwable e) {
         zzc.zzo("BillingClient", "Exception calling onBillingServiceDisconnected.", e);
      }
   }
}
