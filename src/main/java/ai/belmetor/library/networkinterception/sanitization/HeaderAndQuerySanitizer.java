/*
 * Masks sensitive header and query-parameter values on a NetworkLog, with no config flag involved.
 * sanitize calls maskHeaders, then maskQueryParams, changes the log in place and returns the same
 * object. Headers arrive as JSON strings, are parsed into JSONObjects, have matching keys set to
 * "*****", and are serialized back. The URL's query is extracted, masked and rebuilt. Names are
 * lowercased with Locale.ROOT before lookup, so the sets must hold lowercase names. No exception
 * is caught here.
 */
package ai.belmetor.library.networkinterception.sanitization;

import ai.belmetor.library.model.NetworkLog;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.util.collections.CollectionKtxKt;
import ai.belmetor.library.util.extenstions.StringExtKt;

import android.net.Uri;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.MapsKt;

public final class HeaderAndQuerySanitizer implements Sanitizer<NetworkLog> {
    private final Set headerNames;
    private final Set queryParamNames;

    private final boolean isSensitiveQueryParam(String name) {
        Set set = this.queryParamNames;
        String lowerCaseName = name.toLowerCase(Locale.ROOT);
        return set.contains(lowerCaseName);
    }

    private final boolean isSensitiveHeader(String name) {
        Set set = this.headerNames;
        String lowerCaseName = name.toLowerCase(Locale.ROOT);
        return set.contains(lowerCaseName);
    }

    public HeaderAndQuerySanitizer(Set headerNames, Set queryParamNames) {
        this.headerNames = headerNames;
        this.queryParamNames = queryParamNames;
    }

    /**
     * Both header fields are written back even when nothing was masked. A header string that
     * toJsonObject turns into null sets that field to null.
     */
    private final void maskHeaders(NetworkLog log) {
        try {
            JSONObject requestHeaders = StringExtKt.toJsonObject(log.getRequestHeaders());
            JSONObject responseHeaders = StringExtKt.toJsonObject(log.getResponseHeaders());
            if (requestHeaders != null) {
                Iterator<String> requestKeys = requestHeaders.keys();
                if (requestKeys != null) {
                    while (requestKeys.hasNext()) {
                        String requestKey = requestKeys.next();
                        if (isSensitiveHeader(requestKey)) {
                            // Only the value of a key already present is replaced; no key is
                            // added.
                            requestHeaders.put(requestKey, "*****");
                        }
                    }
                }
            }
            if (responseHeaders != null) {
                Iterator<String> responseKeys = responseHeaders.keys();
                if (responseKeys != null) {
                    while (responseKeys.hasNext()) {
                        String responseKey = responseKeys.next();
                        if (isSensitiveHeader(responseKey)) {
                            responseHeaders.put(responseKey, "*****");
                        }
                    }
                }
            }
            log.setRequestHeaders(requestHeaders != null ? requestHeaders.toString() : null);
            log.setResponseHeaders(responseHeaders != null ? responseHeaders.toString() : null);
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }
    }

    private final void maskQueryParams(NetworkLog log) {
        String url = log.getUrl();
        // A null URL is left alone.
        if (url != null) {
            Map<String, String> extractedParams = StringExtKt.extractQueryParams(url);
            Map<String, String> queryParams = extractedParams != null ? MapsKt.toMutableMap(extractedParams) : null;
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            if (queryParams != null) {
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    if (isSensitiveQueryParam(entry.getKey())) {
                        queryParams.put(entry.getKey(), "*****");
                    }
                }
            }
            // The URL is rewritten only when at least one parameter was extracted, even if none
            // matched.
            if (queryParams != null && !queryParams.isEmpty()) {
                uriBuilder.encodedQuery(CollectionKtxKt.toQueryString(queryParams));
                log.setUrl(uriBuilder.build().toString());
            }
        }
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLog sanitize(NetworkLog logEntry) {
        maskHeaders(logEntry);
        maskQueryParams(logEntry);
        return logEntry;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)"; nothing is ever
        // actually returned.
        throw (T) throwable;
    }
}
