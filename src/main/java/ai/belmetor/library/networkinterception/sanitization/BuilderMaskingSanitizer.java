/*
 * Replaces sensitive header values and URL query-parameter values on a network log builder with
 * "*****", but only when the config's auto-masking flag is on. Names are matched by lowercasing
 * them with Locale.ROOT and looking them up in the given sets. sanitize runs maskHeaders, then
 * maskQueryParams, on the same builder. Both write their results back onto the builder in place.
 * If either throws, the exception is logged and the builder is returned as it stands. Headers may
 * already be masked at that point, because maskHeaders has written them back before the query step
 * runs.
 */
package ai.belmetor.library.networkinterception.sanitization;

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import kotlin.Result;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.collections.CollectionKtxKt;
import ai.belmetor.library.util.extenstions.StringExtKt;

import android.net.Uri;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.ResultKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BuilderMaskingSanitizer implements Sanitizer<NetworkLogModel.Builder> {
    public static final Companion Companion = new Companion(null);
    private final IBGNetworkInterceptionConfigurationProvider configProvider;
    /**
     * Header names whose values are masked. Entries must be lowercase, because lookups use
     * lowercased keys.
     */
    private final Set headerNames;
    /**
     * Query-parameter names whose values are masked. Entries must be lowercase for the same
     * reason.
     */
    private final Set queryParamNames;

    /**
     * Example: "Token" lowercases to "token" and matches a set holding "token". A set holding only
     * "Token" never matches anything.
     */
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

    public BuilderMaskingSanitizer(Set headerNames, Set queryParamNames, IBGNetworkInterceptionConfigurationProvider iBGNetworkInterceptionConfigurationProvider) {
        this.headerNames = headerNames;
        this.queryParamNames = queryParamNames;
        this.configProvider = iBGNetworkInterceptionConfigurationProvider;
    }

    /**
     * Copies each side's header map into a mutable map and masks the values of matching keys. It
     * then writes an immutable copy back with setHeaders. A side whose builder is null is skipped,
     * and a null header map is written back as null.
     */
    private final void maskHeaders(NetworkLogModel.Builder builder) {
        NetworkLogRequestModel.Builder requestBuilder = builder.getRequestBuilder();
        Map<String, String> responseHeaders = null;
        Map<String, String> headers = requestBuilder != null ? requestBuilder.getHeaders() : null;
        Map<String, String> requestHeaders = headers != null ? MapsKt.toMutableMap(headers) : null;
        NetworkLogResponseModel.Builder responseBuilder = builder.getResponseBuilder();
        Map<String, String> headers2 = responseBuilder != null ? responseBuilder.getHeaders() : null;
        if (headers2 != null) {
            responseHeaders = MapsKt.toMutableMap(headers2);
        }
        Map<String, String> map = responseHeaders;
        if (requestHeaders != null) {
            // Only values of keys already in the map are replaced, so the map's structure does not
            // change while it is being iterated.
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                if (isSensitiveHeader(entry.getKey())) {
                    requestHeaders.put(entry.getKey(), "*****");
                }
            }
        }
        if (map != null) {
            for (Map.Entry<String, String> entry2 : map.entrySet()) {
                if (isSensitiveHeader(entry2.getKey())) {
                    map.put(entry2.getKey(), "*****");
                }
            }
        }
        // The builders are fetched again for the write-back; the masked maps are copies, so
        // nothing changes until setHeaders runs.
        NetworkLogRequestModel.Builder requestBuilder2 = builder.getRequestBuilder();
        if (requestBuilder2 != null) {
            requestBuilder2.setHeaders(requestHeaders != null ? MapsKt.toMap(requestHeaders) : null);
        }
        NetworkLogResponseModel.Builder responseBuilder2 = builder.getResponseBuilder();
        if (responseBuilder2 != null) {
            responseBuilder2.setHeaders(map != null ? MapsKt.toMap(map) : null);
        }
    }

    private final void maskQueryParams(NetworkLogModel.Builder builder) {
        String url = builder.getUrl();
        Map<String, String> extractedParams = StringExtKt.extractQueryParams(url);
        Map<String, String> queryParams = extractedParams != null ? MapsKt.toMutableMap(extractedParams) : null;
        // The Uri builder is created before anyone knows whether parameters exist. It is used only
        // when the query is replaced below.
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                if (isSensitiveQueryParam(entry.getKey())) {
                    queryParams.put(entry.getKey(), "*****");
                }
            }
        }
        // With no parameters the URL is left untouched. With at least one parameter the URL is
        // rewritten, even if nothing was masked.
        if (queryParams == null || queryParams.isEmpty()) {
            return;
        }
        uriBuilder.encodedQuery(CollectionKtxKt.toQueryString(queryParams));
        String string = uriBuilder.build().toString();
        builder.setUrl(string);
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel.Builder sanitize(NetworkLogModel.Builder builderSanitize) {
        Object result;
        try {
            NetworkLogModel.Builder builder = builderSanitize;
            // The flag is read on every call, so a config change applies from the next log on.
            if (this.configProvider.isAutoMaskingEnabled()) {
                maskHeaders(builder);
                maskQueryParams(builder);
            }
            result = builder;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // A Result.Failure holds the caught exception, and any other value is the successful
        // builder.
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error == null) {
            builderSanitize = (NetworkLogModel.Builder) result;
        } else {
            String message = error.getMessage();
            BelmetorSDKLogger.e("BELMETOR-Core", message != null ? message : "", error);
        }
        return builderSanitize;
    }

    /**
     * Holds no members. The marker-taking constructor only exists to create the single static
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
