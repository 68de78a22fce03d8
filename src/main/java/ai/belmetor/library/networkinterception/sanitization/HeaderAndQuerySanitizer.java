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

/**
 * Masks sensitive header and query parameter values of a NetworkLog in place. Each matching value
 * becomes "*****" and its name is kept.
 */
public final class HeaderAndQuerySanitizer implements Sanitizer<NetworkLog> {
    private final Set headerNames;
    private final Set queryParamNames;

    /**
     * The key is lowercased with Locale.ROOT before lookup, so matching ignores case only if
     * queryParamNames holds lowercase names. ROOT keeps locale-specific case rules out of the
     * match.
     */
    private final boolean isSensitiveQueryParam(String name) {
        Set set = this.queryParamNames;
        String lowerCaseName = name.toLowerCase(Locale.ROOT);
        return set.contains(lowerCaseName);
    }

    /**
     * Same rule as isSensitiveQueryParam: headerNames must hold lowercase names.
     */
    private final boolean isSensitiveHeader(String name) {
        Set set = this.headerNames;
        String lowerCaseName = name.toLowerCase(Locale.ROOT);
        return set.contains(lowerCaseName);
    }

    public HeaderAndQuerySanitizer(Set headerNames, Set queryParamNames) {
        this.headerNames = headerNames;
        this.queryParamNames = queryParamNames;
    }

    private final void maskHeaders(NetworkLog log) {
        try {
            // Both header fields are always written back below. A header string that yields no
            // JSON object is stored as null.
            JSONObject jsonObject = StringExtKt.toJsonObject(log.getRequestHeaders());
            JSONObject jsonObject2 = StringExtKt.toJsonObject(log.getResponseHeaders());
            if (jsonObject != null) {
                Iterator<String> itKeys = jsonObject.keys();
                if (itKeys != null) {
                    while (itKeys.hasNext()) {
                        String next = itKeys.next();
                        if (isSensitiveHeader(next)) {
                            // Only existing keys are overwritten, so the key set being iterated
                            // keeps its size.
                            jsonObject.put(next, "*****");
                        }
                    }
                }
            }
            if (jsonObject2 != null) {
                Iterator<String> itKeys2 = jsonObject2.keys();
                if (itKeys2 != null) {
                    while (itKeys2.hasNext()) {
                        String next2 = itKeys2.next();
                        if (isSensitiveHeader(next2)) {
                            jsonObject2.put(next2, "*****");
                        }
                    }
                }
            }
            // The headers are rewritten even when nothing matched, which can change the JSON text
            // formatting.
            log.setRequestHeaders(jsonObject != null ? jsonObject.toString() : null);
            log.setResponseHeaders(jsonObject2 != null ? jsonObject2.toString() : null);
        } catch (JSONException exception) {
            // sneakyThrow never returns; the throw only satisfies the compiler. JSONException
            // leaves this method unchecked.
            throw sneakyThrow(exception);
        }
    }

    private final void maskQueryParams(NetworkLog log) {
        String url = log.getUrl();
        // A null URL is left as is.
        if (url != null) {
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
            // With no query parameters the URL is not rebuilt, so its original text is kept.
            if (mapU != null && !mapU.isEmpty()) {
                // encodedQuery takes toQueryString's output as already encoded and does not encode
                // it again.
                builderBuildUpon.encodedQuery(CollectionKtxKt.toQueryString(mapU));
                log.setUrl(builderBuildUpon.build().toString());
            }
        }
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLog sanitize(NetworkLog logEntry) {
        // Headers first, then URL. Both mutate the same instance that is returned.
        maskHeaders(logEntry);
        maskQueryParams(logEntry);
        return logEntry;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
