/*
 * Pays one value-for-value split recipient through the Alby bolt11 payments API and records the
 * outcome in the local database. execute posts the recipient's address as the "invoice" field,
 * sends the auth token as a bearer token, and turns every failure into an ApiError. recordPayment
 * then writes one payment log, one log item and one split entry, marked SUCCESS or FAILED. On
 * success, recordBolt11Response also passes the paid invoice's hash and amount to BoostApi when an
 * account id exists. The paymentSent flag keeps an error raised while recording a successful
 * payment from being logged as a failed payment.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.Collections;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AlbySendBolt11PaymentTask extends ContextTask {
    public final PodcastValue.RecipientAmount recipientAmount;
    public final TimedIdEntry feed;
    public final String authToken;
    public final PaymentMetadata albyAccount;

    public AlbySendBolt11PaymentTask(Context context, String albyMultiToken, PodcastValue.RecipientAmount recipientAmount, TimedIdEntry feed, PaymentMetadata albyAccount) {
        super("alby_send_bolt11_payment", context);
        this.authToken = albyMultiToken;
        this.recipientAmount = recipientAmount;
        this.feed = feed;
        this.albyAccount = albyAccount;
    }

    @Override
    public Void execute() throws ApiError {



        String baseUrl = "https://api.getalby.com/payments/bolt11";


        String jsonString = null;
        String responseBodyString = null;
        OkHttpClient client = HttpUtils.getClientWithTimeout(context, 300);
        Response response = null;
        boolean paymentSent = false;
        try  {

                // The resolved recipient is preferred and the declared one is the fallback. If
                // both are null, the call on the next lines throws, and the catch records the
                // payment as FAILED.
                PodcastValueRecipient podcastValueRecipient = recipientAmount.getResolvedRecipient();
                if (podcastValueRecipient == null) {
                    podcastValueRecipient = recipientAmount.getRecipient();
                }

                JSONObject jsonPayload = new JSONObject();
                jsonPayload.put("invoice", podcastValueRecipient.getAddress());
                jsonString = jsonPayload.toString();

                RequestBody requestBody = RequestBody.create(
                        jsonString, MediaType.get("application/json"));

                Request request = new Request.Builder()
                        .url(baseUrl)
                        .post(requestBody)
                        .header("Authorization", "Bearer " + authToken)
                        .build();

                response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                ResponseBody responseBody = response.body();
                // The body is read into a string once, before the status check, so the error path,
                // the success log and the recording can all use the same text.
                responseBodyString = responseBody != null ? responseBody.string() : null;

                if (!response.isSuccessful()) {
                    DebugLogger.debug("PodcastGuru", "Send Alby payment response code: " + response.code());
                    DebugLogger.debug("PodcastGuru", "Send Alby payment responseBody: " + responseBodyString);

                    // A response containing "not enough balance" becomes a ValueException. The
                    // catch below wraps it in an ApiError, so callers only ever receive ApiError.
                    if (responseBodyString != null && responseBodyString.contains("not enough balance")) {
                        throw new ValuePaymentManager.ValueException("Not enough balance");
                    }

                    throw new ApiError("Sending Alby payment, server responded with a " + response.code());
                }
                // Only reached on a 2xx response. A null body here also means responseBodyString
                // is null.
                if (responseBody == null) {
                    throw new ApiError("Alby payment: ResponseBody is null!");
                }
                DebugLogger.debug("PodcastGuru", "Alby payment response: " + responseBodyString);

                // If recording itself throws, the catch logs the error and keeps the payment as
                // completed.
                paymentSent = true;
                recordPayment(jsonString, responseBodyString, V4vSplitStatus.SUCCESS);

            } catch (Exception e) {
                // Any exception at this point came from recordPayment after a successful send. It
                // is only logged, and execute returns normally.
                if (paymentSent) {
                    DebugLogger.error("PodcastGuru", "Cannot record Alby payment " + e);
                    return null;
                }
                // jsonString and responseBodyString are still null when the failure happened
                // before they were set, so the FAILED record stores nulls.
                recordPayment(jsonString, responseBodyString, V4vSplitStatus.FAILED);
                if (e instanceof ApiError) {
                    throw (ApiError) e;
                }
                if (e instanceof ValuePaymentManager.ValueException) {
                    throw new ApiError(e);
                }
                // Other exceptions, such as an IOException from the call or a JSONException, carry
                // the server's text as the message when the body was read, and the exception
                // itself otherwise.
                if (!TextUtils.isEmpty(responseBodyString)) {
                    // Use the server's response text as the error message
                    throw new ApiError(responseBodyString);
                }
                throw new ApiError(e);
            } finally {
            // Closing in finally releases the connection on every path, including the early return
            // from the catch.
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * A success first forwards the invoice details, then both outcomes write the same log
     * structure. Only the status and the stored texts differ.
     */
    public final void recordPayment(String request, String response, V4vSplitStatus status) {
        if (status == V4vSplitStatus.SUCCESS) {
            recordBolt11Response(response);
        }

        V4VPaymentLog v4VPaymentLog = feed.toPaymentLog();
        // Each record gets a fresh random UUID as its item id, and that id is passed again as the
        // second-to-last argument of saveV4VPaymentLog.
        V4VPaymentLogItems v4VPaymentLogItems = new V4VPaymentLogItems(UUID.randomUUID().toString(), feed.getId(), "bolt11", recipientAmount.getAmount(), request, response, null, status);
        String splitId = recipientAmount.getSplitId();
        V4vSplitLogEntry v4VSplitLogEntry = new V4vSplitLogEntry(splitId, feed.getId(), recipientAmount.getAmount(), recipientAmount.getRecipient(), null, status);
        // The map value is the resolved recipient, which may be null, while the split entry above
        // stores the declared recipient.
        PodcastDbUtil.saveV4VPaymentLog(context, v4VPaymentLog, v4VPaymentLogItems, Collections.singletonList(v4VSplitLogEntry), v4VPaymentLogItems.getId(), Collections.singletonMap(splitId, recipientAmount.getResolvedRecipient()));
    }

    public final void recordBolt11Response(String responseBody) {
        // Nothing is forwarded without an account, an account id, or a response body.
        if (albyAccount == null || TextUtils.isEmpty(albyAccount.getId()) || TextUtils.isEmpty(responseBody)) {
            return;
        }
        AlbyInvoice invoice = AlbyInvoice.fromJson(responseBody);
        if (invoice == null) {
            DebugLogger.error("PodcastGuru", "Cannot parse Alby bolt11 response " + responseBody);
            return;
        }
        // An invoice with no payment hash, or with an amount of zero or less, is skipped silently.
        if (TextUtils.isEmpty(invoice.getPaymentHash()) || invoice.getAmount() <= 0) {
            return;
        }
        PodcastValueRecipient recipient = recipientAmount.getRecipient();
        // Uses the declared recipient's address, not the resolved one.
        String recipientAddress = recipient != null ? recipient.getAddress() : null;
        BoostApi.sendV4VTransaction(context, invoice.getPaymentHash(), albyAccount.getId(), "lightning", invoice.getAmount(), recipientAddress);
    }
}
