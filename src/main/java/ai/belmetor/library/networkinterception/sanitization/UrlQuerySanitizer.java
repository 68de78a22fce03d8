/*
 * Removes configured query parameters entirely from the URL of logs with client id 2 whose host is
 * in the given host set. sanitize first checks the client id, then that the config returns a
 * non-empty parameter set. Only then does it call sanitizeUrl, which parses the URL, checks the
 * host and rebuilds the query without the matching names. A log that fails any check keeps its
 * URL. Parse or host-check exceptions are reported through InstabugCore and logged. Every path
 * that does not throw returns the builder it was given.
 */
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

public final class UrlQuerySanitizer implements Sanitizer<NetworkLogModel.Builder> {
    private final IBGNetworkInterceptionConfigurationProvider configProvider;
    private final Set hosts;

    /**
     * Compares the URL host with each entry, ignoring case. An empty host set returns false at
     * once, so no URL is changed in that case.
     */
    private final boolean isAllowedHost(Uri uri) {
        Set set = this.hosts;
        boolean isCollection = set instanceof Collection;
        if (isCollection && set.isEmpty()) {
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

    /**
     * Read from the config each time. It is called once in sanitize and again when the query is
     * rebuilt.
     */
    private final Set getQueryParamsToSanitize() {
        return this.configProvider.getV2InstabugSanitizationQueryParams();
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel.Builder sanitize(NetworkLogModel.Builder builderSanitize) {
        // Only client id 2 goes on; any other log is returned unchanged.
        NetworkLogModel.Builder builder = (builderSanitize.getClientId() == 2 ? builderSanitize : null) != null ? builderSanitize : null;
        if (builder == null) {
            return builderSanitize;
        }
        // An empty parameter set skips URL parsing entirely.
        NetworkLogModel.Builder builder2 = !getQueryParamsToSanitize().isEmpty() ? builder : null;
        return builder2 != null ? sanitizeUrl(builder2) : builder;
    }

    public UrlQuerySanitizer(Set hosts, IBGNetworkInterceptionConfigurationProvider iBGNetworkInterceptionConfigurationProvider) {
        this.hosts = hosts;
        this.configProvider = iBGNetworkInterceptionConfigurationProvider;
    }

    private final NetworkLogModel.Builder sanitizeUrl(NetworkLogModel.Builder builder) {
        Object result;
        try {
            Uri uri = Uri.parse(builder.getUrl());
            // A host outside the set turns the URI into null, and the URL is left as it was.
            if (!(uri != null && isAllowedHost(uri))) {
                uri = null;
            }
            result = uri;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            String errorMessage = GenericExtKt.constructErrorMessage(null, error);
            InstabugCore.reportError(error, errorMessage);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, error);
        }
        // Null after a caught failure or a rejected host, so the URL is not touched.
        Uri allowedUri = (Uri) ((result instanceof Result.Failure) ? null : result);
        if (allowedUri != null) {
            // This calls the private Uri overload, not the public builder method.
            Uri sanitizedUri = sanitize(allowedUri);
            String string = sanitizedUri != null ? sanitizedUri.toString() : null;
            // The URL is replaced only when the rebuild yields a string.
            if (string != null) {
                builder.setUrl(string);
            }
        }
        return builder;
    }

    private final Uri sanitize(Uri uri) {
        // The query is rebuilt from scratch. Only parameters that do not pass SanitizedParamPredicate
        // against the lowercased configured names are appended back.
        Uri.Builder queryBuilder = uri.buildUpon().clearQuery();
        Iterable<String> iterable = getQueryParamsToSanitize();
        // The initial capacity is the size of the parameter set when it is a Collection, and 10
        // otherwise.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (String name : iterable) {
            String lowerCaseName = name.toLowerCase(Locale.ROOT);
            arrayList.add(lowerCaseName);
        }
        // Distinct parameter names taken from the original query; each kept name is appended once.
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        Iterator it = SequencesKt.filterNot(CollectionsKt.asSequence(queryParameterNames), new SanitizedParamPredicate(arrayList)).iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            queryBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
        }
        return queryBuilder.build();
    }
}
