/*
 * Rewrites the URL of a network transaction when its host matches a configured host, rebuilding
 * the query from the parameters accepted by a ParamNameMatcher built from the configured names.
 * Other hosts, null URLs and exceptions leave the URL as it was; the same transaction object is
 * always returned, changed in place.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class UrlParamSanitizer implements UntypedSanitizer {

    public final Set<String> hosts;
    public final Set<String> paramNames;

    public UrlParamSanitizer(Set<String> hosts, Set<String> paramNames) {
        this.hosts = hosts;
        this.paramNames = paramNames;
    }

    /**
     * Host comparison ignores case; a URI without a host never matches a non-null configured host.
     */
    public final boolean matchesHost(final Uri uri) {
        for (String host : hosts) {
            if (StringsKt.equals(uri.getHost(), host, true)) {
                return true;
            }
        }
        return false;
    }

    public NetworkTransaction sanitizeRequest(final NetworkTransaction request) {
        try {
            String url = request.getUrl();
            final Uri uri = url != null ? Uri.parse(url) : null;
            if (uri != null && matchesHost(uri)) {
                request.setUrl(removeParams(uri).toString());
            }
        } catch (Exception e) {
            // Any exception is reported as non-fatal and the URL stays as it was, since setUrl is
            // the last step.
            IBGDiagnostics.reportNonFatal(e, "failed to parse string to uri: " + request.getUrl());
        }
        return request;
    }

    public final Uri removeParams(Uri uri) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        Set<String> names = paramNames;
        // Configured names are lowercased here and ParamNameMatcher lowercases each query name, so
        // matching ignores case.
        List<String> whitelistedParamNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(names, 10));
        for (String name : names) {
            String lowerName = name.toLowerCase(Locale.ROOT);
            whitelistedParamNames.add(lowerName);
        }
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        for (Iterator iterator = FlowUtils.filter(CollectionsKt.asSequence(queryParameterNames), new ParamNameMatcher(whitelistedParamNames)).iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            // getQueryParameter returns the first value and query names come as a set, so a
            // repeated parameter such as a=1&a=2 comes back as a=1 only.
            builder.appendQueryParameter(key, uri.getQueryParameter(key));
        }
        return builder.build();
    }

    @Override
    public Object sanitize(Object response) {
        return sanitizeRequest((NetworkTransaction) response);
    }
}
