/*
 * Holds an amount and payment id parsed from a JSON response.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class StrikeExecuteQuoteResponse {
    public final int amount;
    public final String paymentId;

    public StrikeExecuteQuoteResponse(int amount, String paymentId) {
        this.amount = amount;
        this.paymentId = paymentId;
    }

    /**
     * Expects the amount as a numeric string inside a nested amount object, rounds it with
     * SplitHelper.round and casts it to int. A JSONException is logged and yields null, while a
     * NumberFormatException from parseDouble reaches the caller.
     */
    public static StrikeExecuteQuoteResponse parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            return new StrikeExecuteQuoteResponse(
                (int) SplitHelper.round(Double.parseDouble(obj.getJSONObject("amount").getString("amount"))),
                obj.getString("paymentId")
            );
        } catch (JSONException e) {
            DebugLogger.error("PodcastGuru", "Can't parse StrikeExecuteQuoteResponse", e);
            return null;
        }
    }

    public int getAmount() {
        return amount;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
