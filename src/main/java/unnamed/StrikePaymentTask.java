/*
 * Sends a Lightning payment to one value-for-value recipient through Strike's REST API in two
 * steps: execute first posts the recipient's address to get a payment quote, then executes that
 * quote with a PATCH. A PaymentQuote carries the quote id, request JSON and response text from the
 * first step to the second and into the log. Failed and successful attempts are written to the
 * local payment log by logPayment, which on success also reports the payment through BoostApi when
 * an account id is present. If no quote id comes back, FAILED is logged and ApiError thrown before
 * any execute request.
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

import org.json.JSONException;
import org.json.JSONObject;

public class StrikePaymentTask extends ContextTask {

    public final String apiKey;

    public final PodcastValue.RecipientAmount recipientAmount;

    /**
     * Source of the payment log and of the id stored with every log item and split entry.
     */
    public final TimedIdEntry podcast;

    public final PaymentMetadata account;


    /**
     * Filled step by step during createPaymentQuote; paymentQuoteId stays null unless the quote
     * response parsed fully, which execute uses as its failure signal.
     */
    public static class PaymentQuote {
        public String paymentQuoteId;
        public String quoteRequest;
        public String quoteResponse;

        public PaymentQuote() {
            this(null, null, null);
        }

        public PaymentQuote(String paymentQuoteId, String quoteRequest, String quoteResponse) {
            this.paymentQuoteId = paymentQuoteId;
            this.quoteRequest = quoteRequest;
            this.quoteResponse = quoteResponse;
        }
    }

    public StrikePaymentTask(Context context, String apiKey, PodcastValue.RecipientAmount ra, TimedIdEntry item, PaymentMetadata account) {
        super("strike_send_payment", context);
        this.apiKey = apiKey;
        recipientAmount = ra;
        podcast = item;
        this.account = account;
    }

    @Override
    public Void execute() throws ApiError {
        PaymentQuote paymentQuote = createPaymentQuote();
        // createPaymentQuote catches all its own exceptions, so a null id is the only sign of any
        // failure there, whether network, HTTP status or JSON.
        if (paymentQuote.paymentQuoteId == null) {
            logPayment(paymentQuote, null, V4vSplitStatus.FAILED);
            throw new ApiError("Failed to create payment quote");
        }
        executePaymentQuote(paymentQuote);
        return null;
    }


    public final PaymentQuote createPaymentQuote() {
        Response response = null;
        OkHttpClient client = HttpUtils.getClientWithTimeout(context, 300);

        PaymentQuote paymentQuote = new PaymentQuote();

        try {
            // Prefers the resolved recipient and falls back to the raw one; if both are null the
            // NullPointerException below is caught and leaves the id null.
            PodcastValueRecipient recipient = recipientAmount.getResolvedRecipient();
            if (recipient == null) {
                recipient = recipientAmount.getRecipient();
            }
            JSONObject quoteRequestJson = new JSONObject();
            quoteRequestJson.put("lnInvoice", recipient.getAddress());

            paymentQuote.quoteRequest = quoteRequestJson.toString();
            RequestBody body = RequestBody.create(paymentQuote.quoteRequest, MediaType.get("application/json"));

            Request request = new Request.Builder()
                    .url("https://api.strike.me/v1/payment-quotes/lightning")
                    .post(body)
                    .header("Authorization", "Bearer " + apiKey)
                    .header("idempotency-key", UUID.randomUUID().toString())
                    .build();

            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            ResponseBody responseBody = response.body();

            // Read before the status check so that an error body is still kept on the quote for
            // the log; string() consumes the body, so it is read only here.
            paymentQuote.quoteResponse = (responseBody != null) ? responseBody.string() : null;

            if (!response.isSuccessful()) {
                DebugLogger.debug("PodcastGuru", "Strike createPaymentQuote response code: " + response.code());
                DebugLogger.debug("PodcastGuru", "Strike createPaymentQuote responseBody: " + paymentQuote.quoteResponse);
                // Caught by the catch block below, so the caller never sees this exception, only a
                // null quote id.
                throw new ApiError("Strike createPaymentQuote, server responded with a " + response.code());

            }

            if (responseBody == null) {
                throw new ApiError("Strike createPaymentQuote: ResponseBody is null!");
            }

            DebugLogger.debug("PodcastGuru", "Strike createPaymentQuote response: " + paymentQuote.quoteResponse);

            JSONObject resultJson = new JSONObject(paymentQuote.quoteResponse);
            // getString throws JSONException when the field is absent, which also ends in a null
            // id.
            paymentQuote.paymentQuoteId = resultJson.getString("paymentQuoteId");

        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "createPaymentQuote failed", e);
        } finally {
            // Closing in finally releases the connection on every path, including after an
            // exception.
            if (response != null) {
                response.close();
            }
        }

        return paymentQuote;
    }

    public final void executePaymentQuote(PaymentQuote paymentQuote) throws ApiError {
        Response response = null;
        OkHttpClient client = HttpUtils.getClientWithTimeout(context, 300);

        String paymentQuoteId = paymentQuote.paymentQuoteId;
        String lastResponse = null;
        try {
            // OkHttp rejects a PATCH without a body, so an empty one is sent.
            RequestBody body = RequestBody.create("", MediaType.get("application/json"));

            Request request = new Request.Builder()
                    .url("https://api.strike.me/v1/payment-quotes/" + HttpUtils.urlEncode(paymentQuoteId) + "/execute")
                    .patch(body)
                    .header("Authorization", "Bearer " + apiKey)
                    .build();

            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            // Kept outside the try so the catch block can log it and use it as the error message.
            lastResponse = response.body().string();

            if (!response.isSuccessful()) {
                DebugLogger.debug("PodcastGuru", "Strike executePaymentQuote response code: " + response.code());
                DebugLogger.debug("PodcastGuru", "Strike executePaymentQuote responseBody: " + lastResponse);

                throw new ApiError("Strike executePaymentQuote, server responded with a " + response.code());
            }

            DebugLogger.debug("PodcastGuru", "Strike executePaymentQuote response: " + lastResponse);

            JSONObject resultJson = new JSONObject(lastResponse);
            String state = resultJson.getString("state");
            DebugLogger.debug("PodcastGuru", "Strike payment state: " + state);

            // COMPLETED and PENDING both count as success; any other state logs FAILED but returns
            // normally, without throwing.
            if (!"COMPLETED".equals(state) && !"PENDING".equals(state)) {
                logPayment(paymentQuote, lastResponse, V4vSplitStatus.FAILED);
            } else {
                // Guarded so a failure while recording success does not reach the outer catch,
                // which would log a second, FAILED entry for the same payment.
                try {
                    logPayment(paymentQuote, lastResponse, V4vSplitStatus.SUCCESS);
                } catch (Exception ex) {
                    DebugLogger.error("PodcastGuru", "Cannot record Strike payment: " + ex);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "executePaymentQuote failed", e);
            logPayment(paymentQuote, lastResponse, V4vSplitStatus.FAILED);
            // An ApiError is rethrown unchanged; otherwise the server text becomes the message
            // when present, else the original exception is wrapped.
            if (e instanceof ApiError) {
                throw (ApiError) e;
            } else if (!TextUtils.isEmpty(lastResponse)) {
                throw new ApiError(lastResponse);
            } else {
                throw new ApiError(e);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Reports a completed payment only when there is an account id, a response that parses, a
     * non-empty payment id and a positive amount; otherwise it returns silently.
     */
    private void recordPayment(String executeQuoteResponse) {
        if (account == null || TextUtils.isEmpty(account.getId()) || TextUtils.isEmpty(executeQuoteResponse)) {
            return;
        }

        StrikeExecuteQuoteResponse response = StrikeExecuteQuoteResponse.parse(executeQuoteResponse);
        if (response == null) {
            // not parsed
            DebugLogger.error("PodcastGuru", "Cannot parse Strike execute-quote response " + executeQuoteResponse);
            return;
        }
        String paymentId = response.getPaymentId();
        if (TextUtils.isEmpty(paymentId) || response.getAmount() <= 0) {
            // no paymentId or amount
            return;
        }

        // Uses the raw recipient here, not the resolved one that the quote request preferred; a
        // null recipient sends a null address.
        PodcastValueRecipient recipient = recipientAmount.getRecipient();
        String recipientLnAddress = null;
        if (recipient != null) {
            recipientLnAddress = recipient.getAddress();
        }
        // A payment id of "abc" is sent as "strike:abc".
        final String result = "strike:" + paymentId;
        BoostApi.sendV4VTransaction(context, result, account.getId(), "lightning", response.getAmount(), recipientLnAddress);
    }

    /**
     * Records one attempt: on SUCCESS it first reports the payment, then saves one log item and
     * one split entry whatever the status.
     */
    public final void logPayment(PaymentQuote paymentQuote, String executeQuoteResponse, V4vSplitStatus status) {
        if (status == V4vSplitStatus.SUCCESS) {
            recordPayment(executeQuoteResponse);
        }
    
        V4VPaymentLog paymentLog = podcast.toPaymentLog();
        JSONObject paymentProviderJson = new JSONObject();
        JSONObject paymentResponseJson = new JSONObject();
        // On JSONException the objects keep whatever fields were set, and the log is still saved
        // with them.
        try {
            paymentProviderJson.put("paymentProvider", "Strike");
            paymentProviderJson.put("quoteRequest", paymentQuote.quoteRequest);
            paymentResponseJson.put("quoteResponse", paymentQuote.quoteResponse);
            paymentResponseJson.put("quoteExecuteResponse", executeQuoteResponse);
        } catch (JSONException e) {
            DebugLogger.error("PodcastGuru", "logPayment: failed to prepare details JSON", e);
        }
        // Each call creates a fresh random id, so logging the same quote twice gives two separate
        // items.
        V4VPaymentLogItems logItem = new V4VPaymentLogItems(
            UUID.randomUUID().toString(),
            podcast.getId(),
            "bolt11",
            recipientAmount.getAmount(),
            paymentProviderJson.toString(),
            paymentResponseJson.toString(),
            null,
            status);
        String splitId = recipientAmount.getSplitId();
        V4vSplitLogEntry splitLogEntry = new V4vSplitLogEntry(
            splitId, podcast.getId(), recipientAmount.getAmount(), recipientAmount.getRecipient(), null, status
        );
        
        // The split-to-recipient map keys the resolved recipient by split id, while the split
        // entry above stores the raw recipient.
        PodcastDbUtil.saveV4VPaymentLog(context, paymentLog, logItem, Collections.singletonList(splitLogEntry), logItem.getId(), Collections.singletonMap(splitId, recipientAmount.getResolvedRecipient())
        );
    }
}
