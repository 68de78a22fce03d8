/*
 * Holds an invoice's amount and payment hash, both final and set only by the constructor, and
 * builds one from a JSON string in fromJson.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbyInvoice {

    public final String paymentHash;
    public final int amount;

    public AlbyInvoice(final int amount, final String paymentHash) {
        this.amount = amount;
        this.paymentHash = paymentHash;
    }

    public int getAmount() {
        return this.amount;
    }

    public String getPaymentHash() {
        return this.paymentHash;
    }

    public static AlbyInvoice fromJson(final String data) {
        try {
            JSONObject json = new JSONObject(data);
            return new AlbyInvoice(json.getInt("amount"), json.getString("payment_hash"));
        } catch (JSONException e) {
            DebugLogger.error("PodcastGuru", "Can't parse Alby bolt11 response details", e);
            // Malformed JSON or a missing or mistyped amount or payment_hash key is logged and
            // gives null, so callers must check the result.
            return null;
        }
    }
}
