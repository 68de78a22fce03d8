/*
 * Turns a JSON response holding a "keysends" array into a list of KeysendEntry values. parse walks
 * each array element, skips any without a "keysend" object, and reads success and an error message
 * from an optional "error" object. From the keysend it takes the amount, the payment hash, the
 * custom record under key "7629169", and a destination path built by destinationPath. Empty input
 * or any JSONException yields null, while an empty array yields a response with zero entries.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbyKeysendResponse {
    public final List<KeysendEntry> entries;

    public AlbyKeysendResponse(List<KeysendEntry> entries) {
        this.entries = entries;
    }

    public List<KeysendEntry> getEntries() {
        return entries;
    }

    public static AlbyKeysendResponse parse(String responseText) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the JSON parser.
        if (TextUtils.isEmpty(responseText)) {
            return null;
        }
        try {
            List<KeysendEntry> entries = new ArrayList<>();
            JSONObject root = new JSONObject(responseText);
            // getJSONArray throws if "keysends" is missing or is not an array, and the catch below
            // turns that into a null result for the whole response.
            JSONArray array = root.getJSONArray("keysends");
            for (int i = 0; i < array.length(); i++) {
                JSONObject element = array.getJSONObject(i);
                // success stays true unless an error object sets its "error" flag to true, so an
                // error object without that flag still gives an errorMessage on an entry marked
                // successful.
                boolean success = true;
                String errorMessage = null;
                if (!element.has("keysend")) {
                    DebugLogger.warn("PodcastGuru", "Alby keysend response entry has no 'keysend': " + element);
                    continue;
                }
                JSONObject keysend = element.getJSONObject("keysend");
                if (element.has("error")) {
                    JSONObject error = element.getJSONObject("error");
                    if (error.optBoolean("error", false)) {
                        success = false;
                    }
                    String errorMessageText = JsonStringReader.getStringOrNull(error, "message");
                    int errorCode = error.optInt("code", -1);
                    // Example: message "timeout" with code 5 gives "timeout (5)", and an error
                    // object with neither message nor code gives "Error(-1)".
                    errorMessage = TextUtils.isEmpty(errorMessageText) ? "Error(" + errorCode + ")" : errorMessageText + " (" + errorCode + ")";
                }
                // optInt falls back to 0 when "amount" is absent or cannot be read as a number.
                int amount = keysend.optInt("amount", 0);
                String customRecord = null;
                JSONObject customRecords = keysend.optJSONObject("custom_records");
                if (customRecords != null) {
                    customRecord = JsonStringReader.getStringOrNull(customRecords, "7629169");
                }
                // destinationPath uses getString("destination"), so a keysend without a
                // destination throws and the whole parse returns null, not just this entry.
                String destinationName = destinationPath(keysend);
                String paymentHash = JsonStringReader.getStringOrNull(keysend, "payment_hash");
                entries.add(new KeysendEntry(success, errorMessage, customRecord, destinationName, amount, paymentHash));
            }
            return new AlbyKeysendResponse(entries);
        } catch (JSONException e) {
            DebugLogger.error("PodcastGuru", "Can't parse Alby keysend response details", e);
            return null;
        }
    }

    // Appends the first custom record other than "destination" and "7629169" to the destination
    public static String destinationPath(JSONObject keysend) throws JSONException {
        String destination = keysend.getString("destination");
        JSONObject customRecords = keysend.optJSONObject("custom_records");
        if (customRecords != null) {
            // Only the first qualifying key in the iterator's order is used, and any later extra
            // records are ignored.
            Iterator<String> i = customRecords.keys();
            while (i.hasNext()) {
                String key = i.next();
                if (!key.equals("destination") && !key.equals("7629169")) {
                    // Example: destination "abc" with custom_records {"7629169": "x", "696969":
                    // "y"} gives "abc/696969/y".
                    return destination + "/" + key + "/" + customRecords.getString(key);
                }
            }
        }
        // This is reached when custom_records is absent or holds only the two excluded keys.
        return destination;
    }

    /**
     * Holds one parsed keysend, with fields set once in the constructor. customRecord has no
     * getter and is read through its public field.
     */
    public static class KeysendEntry {
        public final boolean success;
        public final String errorMessage;
        public final String customRecord;
        public final String destination;
        public final int amount;
        public final String paymentHash;

        public KeysendEntry(boolean success, String errorMessage, String customRecord, String destination, int amount, String paymentHash) {
            this.success = success;
            this.errorMessage = errorMessage;
            this.customRecord = customRecord;
            this.destination = destination;
            this.amount = amount;
            this.paymentHash = paymentHash;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getDestination() {
            return destination;
        }

        public int getAmount() {
            return amount;
        }

        public String getPaymentHash() {
            return paymentHash;
        }
    }
}
