/*
 * Sends one batched keysend payment request to the Alby multi-keysend endpoint and records the
 * outcome in the local payment log. execute posts the keysends list as JSON and maps HTTP failures
 * to ApiError. On both the success and the failure path it passes the request payload and response
 * text to recordResponse. recordResponse parses the reply, sends boost notifications for
 * successful entries and works out a status for each recipient split. It then hands everything to
 * saveSendResults, which writes the log through PodcastDbUtil. keysends form the request, while
 * recipients drive the per-split log rows.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbyKeysendTask extends ContextTask<Void> {
    /**
     * Sent as a bearer token in the Authorization header.
     */
    public final String apiKey;
    /**
     * One entry per split; each is matched by address against the response destinations and
     * becomes one log row keyed by its split id.
     */
    public final List<PodcastValue.RecipientAmount> recipients;
    /**
     * Serialized as is into the request's keysends array; their Integer "amount" values are summed
     * for the logged total.
     */
    public final List<Map<String, Object>> keysends;
    public final TimedIdEntry podcast;
    /**
     * Optional; when it is null or its id is empty, no boost notifications are sent.
     */
    public final PaymentMetadata lightningAddress;

    public AlbyKeysendTask(Context context, String apiKey, List<PodcastValue.RecipientAmount> recipients, List<Map<String, Object>> keysendMap, TimedIdEntry podcast, PaymentMetadata lightningAddress) {
        super("alby_send_keysend_payment", context);

        this.apiKey = apiKey;
        this.recipients = recipients;
        this.keysends = keysendMap;
        this.podcast = podcast;
        this.lightningAddress = lightningAddress;
    }

    @Override
    public Void execute() throws ApiError {
        OkHttpClient okHttpClient = HttpUtils.getClientWithTimeout(context, 300);
        Response response = null;
        String body = null;
        String payload = null;
        try {
            JSONObject json = new JSONObject();
            // The body has the shape {"keysends": [...]}, one JSON object per map; if this step
            // throws, payload stays null and the failure log stores a null payload.
            json.put("keysends", new JSONArray(keysends));
            payload = json.toString();

            MediaType mediaType = MediaType.get("application/json");
            RequestBody bodyRequest = RequestBody.create(payload, mediaType);
            Request request = new Request.Builder()
                    .url("https://api.getalby.com/payments/keysend/multi")
                    .post(bodyRequest)
                    .header("Authorization", "Bearer " + apiKey)
                    .build();

            response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));

            ResponseBody responseBody = response.body();
            // The body is read once here so that the error branches and recordResponse can both
            // use it; it stays null if the call itself threw.
            body = responseBody != null ? responseBody.string() : null;

            if (!response.isSuccessful()) {
                DebugLogger.debug("PodcastGuru", "Send Alby payment response code: " + response.code());
                DebugLogger.debug("PodcastGuru", "Send Alby payment responseBody: " + body);
                // A balance shortfall is detected by a substring match on the raw body and raised
                // as ValueException, which the catch below records as FAILED and wraps in an
                // ApiError.
                if (body != null && body.contains("not enough balance")) {
                    throw new ValuePaymentManager.ValueException("Not enough balance");
                } else {
                    throw new ApiError("Sending Alby payment, server responded with a " + response.code());
                }
            } else if (responseBody == null) {
                throw new ApiError("Alby payment: ResponseBody is null!");
            } else {
                DebugLogger.debug("PodcastGuru", "Alby payment response: " + body);
                // Recording errors after a successful payment are only logged, so the caller still
                // sees success and the outer catch does not log the same payment again as FAILED.
                try {
                    recordResponse(payload, body, V4vSplitStatus.SUCCESS);
                } catch (Exception ex) {
                    DebugLogger.error("PodcastGuru", "Cannot record Alby keysend result: " + ex);
                }
            }
        } catch (Exception e) {
            // Every exception from the try block passes through here, including the ApiErrors
            // thrown above, and is logged as FAILED before being rethrown.
            recordResponse(payload, body, V4vSplitStatus.FAILED);

            // ApiError passes through unchanged and ValueException is wrapped; any other exception
            // becomes an ApiError carrying the response text when there is some, otherwise
            // wrapping the original cause.
            if (e instanceof ApiError) {
                throw (ApiError) e;
            }

            if (e instanceof ValuePaymentManager.ValueException) {
                throw new ApiError(e);
            }

            if (!TextUtils.isEmpty(body)) {
                throw new ApiError(body);
            }

            throw new ApiError(e);
        } finally {
            if (response != null)
                response.close();
        }

        return null;
    }

    private void recordResponse(String payload, String responseBody, V4vSplitStatus status) {
        // An unparsed response is logged but recording still continues, with every split marked by
        // the overall status.
        final AlbyKeysendResponse response = AlbyKeysendResponse.parse(responseBody);
        if (response == null) {
            DebugLogger.error("PodcastGuru", "Cannot parse Alby keysend response " + responseBody);
        }

        if (status == V4vSplitStatus.SUCCESS && response != null) {
            sendBoostNotifications(response);
        }
        final V4VPaymentLog log = podcast.toPaymentLog();
        // Only Integer amounts count: for maps with amounts 100, 50 and a Long 20, the total is
        // 150.
        final int totalAmount = keysends.stream().mapToInt((keysend) -> {
            Object result = keysend.get("amount");
            if (result instanceof Integer) {
                return (int) result;
            }
            return 0;
        }).sum();
        String podcastId = podcast.getId();
        // Each call gets a fresh random id, which saveSendResults also passes as the key for the
        // split entries.
        final V4VPaymentLogItems items = new V4VPaymentLogItems(UUID.randomUUID().toString(), podcastId, "keysend", totalAmount, payload, responseBody, null, status);
        // A failed request marks every split FAILED, and a success whose response could not be
        // parsed marks every split SUCCESS; otherwise each split gets its own status.
        if (status == V4vSplitStatus.FAILED) {
            saveSendResults(log, items, V4vSplitStatus.FAILED, null, null);
        } else if (response == null) {
            saveSendResults(log, items, V4vSplitStatus.SUCCESS, null, null);
        } else {
            final Map<String, V4vSplitStatus> statusMap = new HashMap<>();
            final Map<String, String> messageMap = new HashMap<>();
            for (PodcastValue.RecipientAmount recipient : recipients) {
                // The resolved recipient's address, when present, is used for matching instead of
                // the declared one.
                final String lnAddress = recipient.getResolvedRecipient() != null ? recipient.getResolvedRecipient().getAddress() : recipient.getRecipient().getAddress();
                // The first entry with an equal destination wins, so two recipients sharing an
                // address both take that entry's result.
                AlbyKeysendResponse.KeysendEntry entry = ((List<AlbyKeysendResponse.KeysendEntry>) response.getEntries()).stream().filter(
                        (keysendEntry) -> lnAddress.equals(keysendEntry.getDestination())
                ).findFirst().orElse(null);
                if (entry == null) {
                    statusMap.put(recipient.getSplitId(), V4vSplitStatus.UNKNOWN);
                    continue;
                }
                statusMap.put(recipient.getSplitId(), entry.isSuccess() ? V4vSplitStatus.SUCCESS : V4vSplitStatus.FAILED);
                messageMap.put(recipient.getSplitId(), entry.getErrorMessage());
            }
            saveSendResults(log, items, null, statusMap, messageMap);
        }
    }

    /**
     * Builds one log entry per recipient and saves them with the payment log and items. When
     * overrideStatus is null, statusMap must be non-null because it is read for every split, and a
     * split id missing from it gives a null status.
     */
    public final void saveSendResults(final V4VPaymentLog log, final V4VPaymentLogItems items, final V4vSplitStatus overrideStatus, final Map<String, V4vSplitStatus> statusMap, final Map<String, String> messageMap) {
        final List<V4vSplitLogEntry> entries = new ArrayList<>(recipients.size());
        final Map<String, PodcastValueRecipient> resolvedRecipientMap = new HashMap<>(recipients.size());
        final String podcastId = podcast.getId();
        for (PodcastValue.RecipientAmount recipient : recipients) {
            final String splitId = recipient.getSplitId();
            V4vSplitStatus status = overrideStatus != null ? overrideStatus : statusMap.get(splitId);
            String message = messageMap != null ? messageMap.get(splitId) : null;
            // Entries keep the declared recipient, and the resolved one (possibly null) goes into
            // resolvedRecipientMap under the same split id; a repeated split id overwrites the
            // earlier map value.
            entries.add(new V4vSplitLogEntry(splitId, podcastId, recipient.getAmount(), recipient.getRecipient(), message, status));
            resolvedRecipientMap.put(recipient.getSplitId(), recipient.getResolvedRecipient());
        }
        PodcastDbUtil.saveV4VPaymentLog(context, log, items, entries, items.getId(), resolvedRecipientMap);
    }

    /**
     * Send boost notifications.
     *
     * @param response the keysends response
     */
    public final void sendBoostNotifications(AlbyKeysendResponse response) {
        // Without a lightningAddress id, no entry is reported, not even successful ones.
        if (lightningAddress == null || TextUtils.isEmpty(lightningAddress.getId())) {
            return;
        }

        for (AlbyKeysendResponse.KeysendEntry entry : (List<AlbyKeysendResponse.KeysendEntry>) response.getEntries()) {
            // Each successful entry with a payment hash gets one sendV4VTransaction call, using
            // that entry's own amount and destination.
            if (entry.isSuccess() && !TextUtils.isEmpty(entry.getPaymentHash())) {
                BoostApi.sendV4VTransaction(context, entry.getPaymentHash(), lightningAddress.getId(), "lightning", entry.getAmount(), entry.getDestination());
            }
        }
    }
}
