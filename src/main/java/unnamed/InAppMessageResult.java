/*
 * Holds a response code and a purchase token taken from an in-app message result Bundle.
 * fromBundle maps a null bundle to code 0 with no token. Otherwise it gets the code from zzc.zza
 * and the token from the IN_APP_MESSAGE_PURCHASE_TOKEN key.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzc;

public final class InAppMessageResult {
  public final String purchaseToken;

  public final int responseCode;

  public InAppMessageResult(int responseCode, String purchaseToken, String purchaseId) {
    this.responseCode = responseCode;
    this.purchaseToken = purchaseToken;
  }

  public InAppMessageResult(int responseCode, String token) {
    this.responseCode = 0;
    this.purchaseToken = null;
  }

  public static InAppMessageResult fromBundle(Bundle result) {
    if (result == null) {
      return new InAppMessageResult(0, null);
    }

    int responseCode = zzc.zza(result, "InAppMessageResult");
    String purchaseToken = result.getString("IN_APP_MESSAGE_PURCHASE_TOKEN");
    String purchaseId = result.getString("IN_APP_MESSAGE_PURCHASE_ID");
    return new InAppMessageResult(responseCode, purchaseToken, purchaseId);
  }
}
