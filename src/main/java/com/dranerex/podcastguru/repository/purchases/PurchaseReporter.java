/*
 * Posts one pending purchase report as JSON to a configured HTTPS endpoint and turns the reply
 * into a DeliveryResult for PurchaseReportWorker. create() validates the URL and the API key.
 * deliver() sends the API key together with a Firebase ID token from a TokenProvider, and retries
 * once with a refreshed token after a 401. toDeliveryResult and isRecorded map the status code and
 * the body to an outcome.
 */
package com.dranerex.podcastguru.repository.purchases;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import unnamed.FailureUtilsKt;
import unnamed.HttpUtils;
import unnamed.PendingReport;
import unnamed.UserIdentity;

public final class PurchaseReporter {
    public final OkHttpClient client;
    public final HttpUrl endpoint;
    public final String bearerToken;

    public PurchaseReporter(OkHttpClient client,
                            HttpUrl endpoint,
                            String bearerToken) {
        // The derived client makes no silent retries and follows no redirects, and it caps each
        // call at 30 seconds. A 302, for example, falls through toDeliveryResult to CONFIGURATION.
        this.client = client.newBuilder()
                .retryOnConnectionFailure(false)
                .followRedirects(false)
                .followSslRedirects(false)
                .callTimeout(30, TimeUnit.SECONDS)
                .build();
        this.endpoint = endpoint;
        this.bearerToken = bearerToken;
    }

    public static PurchaseReporter create(Context context,
                                          String rawUrl,
                                          String bearerToken) {
        HttpUrl url = HttpUrl.parse(rawUrl);
        // Rejects a URL that is not HTTPS or that carries credentials, a query or a fragment, and
        // rejects a blank key.
        if (url == null ||
                !url.isHttps() ||
                !url.username().isEmpty() ||
                !url.password().isEmpty() ||
                url.query() != null ||
                url.fragment() != null ||
                bearerToken == null ||
                bearerToken.trim().isEmpty()) {
            FailureUtilsKt.fail("Purchase reporting configuration unavailable");
            return null;
        }
        return new PurchaseReporter(
                HttpUtils.getPlainClient(context), url, bearerToken);
    }

    public DeliveryResult deliver(PendingReport report,
                                  TokenProvider tokenProvider)
            throws IOException, ExecutionException, InterruptedException, TimeoutException {
        RequestBody body = RequestBody.create(
                report.getPayload(), MediaType.get("application/json"));
        // The second attempt forces a token refresh after a 401.
        for (int attempt = 0; attempt < 2; attempt++) {
            String idToken = tokenProvider.fetchToken(
                    report.identity, attempt == 1);
            // A null or empty token ends delivery at once, without contacting the server.
            if (idToken == null || idToken.isEmpty()) {
                return DeliveryResult.ACCOUNT_UNAVAILABLE;
            }
            Request request = new Request.Builder().url(endpoint)
                    .header("Authorization", "Bearer " + bearerToken)
                    .header("X-Firebase-Token", idToken)
                    .post(body)
                    .build();
            try (Response response = FirebasePerfOkHttpClient.execute(
                    client.newCall(request))) {
                if (response.code() == 401) {
                    continue;
                }
                return toDeliveryResult(response);
            }
        }
        // Reached only when both attempts got 401, even after the refreshed token.
        return DeliveryResult.RETRY;
    }

    public final DeliveryResult toDeliveryResult(Response response) throws IOException {
        int code = response.code();
        // A 200 counts only if the body confirms the report was recorded; otherwise the result is
        // RETRY.
        if (code == 200) {
            return isRecorded(response) ? DeliveryResult.DELIVERED :
                    DeliveryResult.RETRY;
        }
        if (code == 400) {
            return DeliveryResult.REJECTED;
        }
        // A 403 with a JSON body counts as the server rejecting this report. A 403 with any other
        // content type maps to CONFIGURATION.
        if (code == 403) {
            String type = response.header("Content-Type", "")
                    .toLowerCase(Locale.ROOT);
            return type.contains("application/json") ?
                    DeliveryResult.REJECTED : DeliveryResult.CONFIGURATION;
        }
        // 408, 429 and every 5xx are treated as transient. Other codes, such as 404, map to
        // CONFIGURATION.
        if (code == 408 || code == 429 || code >= 500) {
            return DeliveryResult.RETRY;
        }
        return DeliveryResult.CONFIGURATION;
    }

    public final boolean isRecorded(Response response) throws IOException {
        try {
            // peekBody reads at most 8192 bytes without consuming the response. Malformed JSON, a
            // non-object body or a missing status throws a RuntimeException, which yields false.
            String body = response.peekBody(8192L).string();
            String status = JsonParser.parseString(body)
                    .getAsJsonObject()
                    .get("status")
                    .getAsString();
            // "already_recorded" also counts, so a report the server had stored earlier is still
            // treated as delivered.
            return "recorded".equals(status) ||
                    "already_recorded".equals(status);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public enum DeliveryResult {
        DELIVERED,
        REJECTED,
        RETRY,
        CONFIGURATION,
        ACCOUNT_UNAVAILABLE
    }

    /**
     * A null or empty return makes deliver() report ACCOUNT_UNAVAILABLE. forceRefresh is true only
     * on the second attempt.
     */
    public interface TokenProvider {
        String fetchToken(UserIdentity expected,
                          boolean forceRefresh)
                throws ExecutionException, InterruptedException, TimeoutException;
    }
}
