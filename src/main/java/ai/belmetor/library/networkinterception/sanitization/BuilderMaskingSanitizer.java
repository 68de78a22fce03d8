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

/**
 * Same masking as HeaderAndQuerySanitizer, but applied to a NetworkLogModel.Builder and only while
 * auto masking is enabled.
 */
public final class BuilderMaskingSanitizer implements Sanitizer<NetworkLogModel.Builder> {
    public static final Companion Companion = new Companion(null);
    private final IBGNetworkInterceptionConfigurationProvider configProvider;
    private final Set headerNames;
    private final Set queryParamNames;

    /**
     * Matching ignores case only if the name sets hold lowercase entries, because the key is
     * lowercased with Locale.ROOT first.
     */
    private final boolean isSensitiveQueryParam(String str) {
        Set set = this.queryParamNames;
        String strToLowerCase = str.toLowerCase(Locale.ROOT);
        return set.contains(strToLowerCase);
    }

    private final boolean isSensitiveHeader(String str) {
        Set set = this.headerNames;
        String strToLowerCase = str.toLowerCase(Locale.ROOT);
        return set.contains(strToLowerCase);
    }

    public BuilderMaskingSanitizer(Set set, Set set2, IBGNetworkInterceptionConfigurationProvider iBGNetworkInterceptionConfigurationProvider) {
        this.headerNames = set;
        this.queryParamNames = set2;
        this.configProvider = iBGNetworkInterceptionConfigurationProvider;
    }

    private final void maskHeaders(NetworkLogModel.Builder builder) {
        NetworkLogRequestModel.Builder requestBuilder = builder.getRequestBuilder();
        Map<String, String> mapU = null;
        Map<String, String> headers = requestBuilder != null ? requestBuilder.getHeaders() : null;
        // Headers are copied into mutable maps before masking. The builders get read-only copies
        // set back afterwards instead of having their own maps edited.
        Map<String, String> linkedHashMapU = headers != null ? MapsKt.toMutableMap(headers) : null;
        NetworkLogResponseModel.Builder responseBuilder = builder.getResponseBuilder();
        Map<String, String> headers2 = responseBuilder != null ? responseBuilder.getHeaders() : null;
        if (headers2 != null) {
            mapU = MapsKt.toMutableMap(headers2);
        }
        Map<String, String> map = mapU;
        if (linkedHashMapU != null) {
            for (Map.Entry<String, String> entry : linkedHashMapU.entrySet()) {
                if (isSensitiveHeader(entry.getKey())) {
                    // Only values of existing keys are replaced, so no entry is added or removed
                    // during iteration.
                    linkedHashMapU.put(entry.getKey(), "*****");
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
        // The builders are fetched again. One that exists but had no headers gets null set back.
        NetworkLogRequestModel.Builder requestBuilder2 = builder.getRequestBuilder();
        if (requestBuilder2 != null) {
            requestBuilder2.setHeaders(linkedHashMapU != null ? MapsKt.toMap(linkedHashMapU) : null);
        }
        NetworkLogResponseModel.Builder responseBuilder2 = builder.getResponseBuilder();
        if (responseBuilder2 != null) {
            responseBuilder2.setHeaders(map != null ? MapsKt.toMap(map) : null);
        }
    }

    private final void maskQueryParams(NetworkLogModel.Builder builder) {
        String url = builder.getUrl();
        Map<String, String> mapExtractQueryParams = StringExtKt.extractQueryParams(url);
        Map<String, String> mapU = mapExtractQueryParams != null ? MapsKt.toMutableMap(mapExtractQueryParams) : null;
        Uri.Builder builderBuildUpon = Uri.parse(url).buildUpon();
        if (mapU != null) {
            for (Map.Entry<String, String> entry : mapU.entrySet()) {
                if (isSensitiveQueryParam(entry.getKey())) {
                    mapU.put(entry.getKey(), "*****");
                }
            }
        }
        // A URL with no query, or none extracted, is left unchanged.
        if (mapU == null || mapU.isEmpty()) {
            return;
        }
        // encodedQuery inserts toQueryString's output without encoding it again.
        builderBuildUpon.encodedQuery(CollectionKtxKt.toQueryString(mapU));
        String string = builderBuildUpon.build().toString();
        builder.setUrl(string);
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel.Builder sanitize(NetworkLogModel.Builder builderSanitize) {
        Object objB;
        try {
            NetworkLogModel.Builder builder = builderSanitize;
            // When auto masking is off, the builder passes through untouched.
            if (this.configProvider.isAutoMaskingEnabled()) {
                maskHeaders(builder);
                maskQueryParams(builder);
            }
            objB = builder;
        } catch (Throwable th) {
            objB = ResultKt.createFailure(th);
        }
        Throwable thD = objB instanceof Result.Failure ? ((Result.Failure) objB).exception : null;
        if (thD == null) {
            builderSanitize = (NetworkLogModel.Builder) objB;
        } else {
            String message = thD.getMessage();
            BelmetorSDKLogger.e("BELMETOR-Core", message != null ? message : "", thD);
        }
        return builderSanitize;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
