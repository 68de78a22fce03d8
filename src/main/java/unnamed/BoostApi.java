/*
 * Signs and sends value-for-value payment data over HTTP. createAuthHeader builds an HMAC-SHA256
 * Authorization header from a verb, a path, the current time and a random nonce.
 * sendV4VTransaction posts a JSON body carrying that header and only logs the outcome.
 * fetchWithCallback runs a save task and hands its result to a consumer, or null on error.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;

public abstract class BoostApi {

    /**
     * Example: for POST and /transaction/ the signed text is the verb, the path, the time in
     * seconds and a UUID, each followed by a newline. The header reads HMAC
     * client_id="…",timestamp="…",nonce="…",signature="…", and the signature has 64 hex characters
     * because SHA-256 yields 32 bytes.
     */
    public static String createAuthHeader(String httpVerb, String arg) throws InvalidKeyException, NoSuchAlgorithmException {
        // Whole Unix seconds. This one variable feeds both the signed text and the header, so the
        // two always agree.
        long timestamp = System.currentTimeMillis() / 1000;
        String nonce = UUID.randomUUID().toString();
        String message = httpVerb + "\n" + arg + "\n" + timestamp + "\n" + nonce + "\n";

        Mac mac = Mac.getInstance("HmacSHA256");
        // The key is the client secret from AppConfig encoded as UTF-8, and a new Mac is created
        // and initialised on every call.
        mac.init(new SecretKeySpec(AppConfig.getMetadataSrvClientSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] messageBytes = message.getBytes(StandardCharsets.UTF_8);
        byte[] signature = mac.doFinal(messageBytes);

        String signatureString = Hex.encodeHexString(signature);
        StringBuilder s = new StringBuilder();
        s.append("HMAC");
        s.append(" client_id=\"").append(AppConfig.getMetadataSrvClientId()).append("\"");
        s.append(",timestamp=\"").append(timestamp).append("\"");
        s.append(",nonce=\"").append(nonce).append("\"");
        s.append(",signature=\"").append(signatureString).append("\"");
        return s.toString();
    }

    public static void fetchWithCallback(Context context, TimedIdEntry timedIdEntry,
                                         String url, Consumer<PaymentMetadata> callback) {
        // The error path casts the failure to ApiError before logging it. Each path calls the
        // consumer once, and null stands for failure.
        new V4VMetadataSaveTask(context, timedIdEntry.getPayload(), url)
                .execute(r -> callback.accept(r), e -> {
                    DebugLogger.error("PodcastGuru", "V4V saveMetadata error", (ApiError) e);
                    callback.accept(null);
                });
    }

    /**
     * Blocks the calling thread for the whole request because the call runs synchronously. No
     * exception reaches the caller: failures, including a non-success reply, are caught and
     * logged.
     */
    public static void sendV4VTransaction(Context context, String transactionId,
                                          String boostHash, String network, double amount,
                                          String recipientId) {
        OkHttpClient client = HttpUtils.getClientWithTimeout(context, 300);
        Response response = null;
        String responseString = null;

        try {
            JSONObject body = new JSONObject();
            body.put("transaction_id", transactionId);
            body.put("boost_hash", boostHash);
            body.put("network", network);
            // The amount goes out as a string through String.valueOf, e.g. 0.5 becomes "0.5" and
            // 100 becomes "100.0".
            body.put("amount", String.valueOf(amount));
            body.put("recipient_id", recipientId);

            RequestBody requestBody = RequestBody.create(body.toString(), MediaType.get("application/json"));
            // The signed path is the same path the request URL below uses.
            String authHeader = BoostApi.createAuthHeader("POST", "/transaction/");

            Request request = new Request.Builder()
                    .url("https://boost.service.example/transaction/")
                    .header("Authorization", authHeader)
                    .post(requestBody)
                    .build();
            Call call = client.newCall(request);
            // FirebasePerfOkHttpClient.execute wraps Call.execute so that Firebase Performance
            // records the request.
            response = FirebasePerfOkHttpClient.execute(call);
            ResponseBody responseBody = response.body();
            // The body is read before the status check so an error reply's text can be logged too.
            // string() consumes the body, so it is read only here.
            if (responseBody != null) {
                responseString = responseBody.string();
            }

            if (!response.isSuccessful()) {
                DebugLogger.debug("PodcastGuru", "Send V4V tx metadata response code: " + response.code());
                DebugLogger.debug("PodcastGuru", "Send V4V tx metadata responseBody: " + responseString);
                // Thrown only to reach the catch below, which logs it, so callers never see it.
                throw new ApiError("Sending tx V4V metadata, server responded with a " + response.code());
            }

            DebugLogger.debug("PodcastGuru", "Sending tx V4V metadata OK, response: " + responseString);

        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "sendV4VTransactionMetadata failed", e);
        } finally {
            // Closing releases the connection. response stays null when the failure came before
            // any reply, e.g. while building the JSON or signing.
            if (response != null) {
                response.close();
            }
        }
    }
}
