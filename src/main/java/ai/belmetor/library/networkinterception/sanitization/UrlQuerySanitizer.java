package ai.belmetor.library.networkinterception.sanitization;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import kotlin.sequences.SequencesKt;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Rewrites the query of URLs from client 2 whose host matches an entry of hosts, driven by the
 * configured parameter names.
 */
public final class UrlQuerySanitizer implements Sanitizer<NetworkLogModel.Builder> {
    private final IBGNetworkInterceptionConfigurationProvider configProvider;
    private final Set hosts;

    private final boolean isAllowedHost(Uri uri) {
        Set set = this.hosts;
        boolean z = set instanceof Collection;
        // An empty hosts set matches nothing, so no URL is rewritten.
        if (z && set.isEmpty()) {
            return false;
        }
        Iterator it = set.iterator();
        while (it.hasNext()) {
            if (StringsKt.equals(uri.getHost(), (String) it.next(), true)) {
                return true;
            }
        }
        return false;
    }

    private final Set getQueryParamsToSanitize() {
        return this.configProvider.getV2InstabugSanitizationQueryParams();
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel.Builder sanitize(NetworkLogModel.Builder builderSanitize) {
        // Logs from any client other than 2 pass through unchanged.
        NetworkLogModel.Builder builder = (builderSanitize.getClientId() == 2 ? builderSanitize : null) != null ? builderSanitize : null;
        if (builder == null) {
            return builderSanitize;
        }
        // With no configured parameter names, the URL is not touched.
        NetworkLogModel.Builder builder2 = !getQueryParamsToSanitize().isEmpty() ? builder : null;
        return builder2 != null ? sanitizeUrl(builder2) : builder;
    }

    public UrlQuerySanitizer(Set set, IBGNetworkInterceptionConfigurationProvider iBGNetworkInterceptionConfigurationProvider) {
        this.hosts = set;
        this.configProvider = iBGNetworkInterceptionConfigurationProvider;
    }

    private final NetworkLogModel.Builder sanitizeUrl(NetworkLogModel.Builder builder) {
        Object objB;
        try {
            Uri uri = Uri.parse(builder.getUrl());
            // A URL whose host matches no entry becomes null and stays unchanged. A parse failure
            // is reported, logged and also leaves the URL as is.
            if (!(uri != null && isAllowedHost(uri))) {
                uri = null;
            }
            objB = uri;
        } catch (Throwable th) {
            objB = ResultKt.createFailure(th);
        }
        Throwable thD = objB instanceof Result.Failure ? ((Result.Failure) objB).exception : null;
        if (thD != null) {
            String strConstructErrorMessage = GenericExtKt.constructErrorMessage(null, thD);
            InstabugCore.reportError(thD, strConstructErrorMessage);
            BelmetorSDKLogger.e("BELMETOR-Core", strConstructErrorMessage, thD);
        }
        Uri uri2 = (Uri) ((objB instanceof Result.Failure) ? null : objB);
        if (uri2 != null) {
            // This calls the private Uri overload, not the public Builder sanitize.
            Uri uriSanitize = sanitize(uri2);
            String string = uriSanitize != null ? uriSanitize.toString() : null;
            if (string != null) {
                builder.setUrl(string);
            }
        }
        return builder;
    }

    private final Uri sanitize(Uri uri) {
        // The query is rebuilt from scratch. Only parameters that do not pass SanitizedParamPredicate
        // against the lowercased configured names are appended back.
        Uri.Builder builderClearQuery = uri.buildUpon().clearQuery();
        Iterable<String> iterable = getQueryParamsToSanitize();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (String str : iterable) {
            String strToLowerCase = str.toLowerCase(Locale.ROOT);
            arrayList.add(strToLowerCase);
        }
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        Iterator it = SequencesKt.filterNot(CollectionsKt.asSequence(queryParameterNames), new SanitizedParamPredicate(arrayList)).iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            // getQueryParameterNames yields each name once and getQueryParameter returns only the
            // first value. So a repeated parameter such as a=1&a=2 comes back as a single a=1.
            builderClearQuery.appendQueryParameter(str2, uri.getQueryParameter(str2));
        }
        Uri uriBuild = builderClearQuery.build();
        return uriBuild;
    }
}
