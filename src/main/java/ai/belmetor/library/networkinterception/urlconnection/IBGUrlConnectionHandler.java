/*
 * Opens a URLConnection for a URL and decides whether to return the connection as opened or an
 * intercepted wrapper. openInterceptedConnection first instruments the raw connection with
 * FirebasePerfUrlConnection, then asks shouldIntercept. URLs that match keep the instrumented
 * connection, and other HTTP or HTTPS connections go through the factories held by
 * NetworkInterception. Whenever wrapping yields null or throws, the instrumented connection is
 * returned instead.
 */
package ai.belmetor.library.networkinterception.urlconnection;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.networkinterception.NetworkInterception;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import kotlin.text.StringsKt;

public final class IBGUrlConnectionHandler {
    /**
     * Single shared instance; the private constructor below prevents others, and the static entry
     * point calls its private helpers through it.
     */
    public static final IBGUrlConnectionHandler instance = new IBGUrlConnectionHandler();

    private IBGUrlConnectionHandler() {}

    private final HttpURLConnection wrapConnection(URLConnection urlConnection, URL url) {
        // HttpsURLConnection is a subclass of HttpURLConnection, so it must be tested first.
        // Otherwise HTTPS connections would reach the plain factory and lose their
        // HttpsURLConnection type.
        if (urlConnection instanceof HttpsURLConnection) {
            return (HttpURLConnection) NetworkInterception.INSTANCE.getHttpsUrlConnectionFactory().create(new Pair(url, urlConnection));
        } else if (urlConnection instanceof HttpURLConnection) {
            return (HttpURLConnection) NetworkInterception.INSTANCE.getUrlConnectionFactory().create(new Pair(url, urlConnection));
        }

        // Any connection that is neither kind gets null, which the caller treats as keeping the
        // instrumented connection.
        return null;
    }

    private final boolean shouldIntercept(URL url) {
        // Example: a host containing the checked substring in any letter case, with path
        // /api/sdk/v3/crashes/7, matches. The same path on another host does not match. Nor does
        // /v1/api/sdk/v3/crashes, because the crash check anchors at the start while the other two
        // match anywhere in the path.
        return isInstabugHost(url) && (isFeaturesUrl(url) || isDiagnosticsUrl(url) || isCrashesUrl(url));
    }

    private final boolean isInstabugHost(URL url) {
        String host = url.getHost();
        // The third argument true makes this match ignore case; the path checks below pass false
        // and are case-sensitive.
        return host != null && StringsKt.contains(host, "instabug", true);
    }

    private final boolean isFeaturesUrl(URL url) {
        String path = url.getPath();
        return StringsKt.contains(path, "api/sdk/v3/features", false);
    }

    private final boolean isDiagnosticsUrl(URL url) {
        String path = url.getPath();
        return StringsKt.contains(path, "api/sdk/v3/diagnostics", false);
    }

    private final boolean isCrashesUrl(URL url) {
        String path = url.getPath();
        // startsWith with the leading slash, unlike the contains checks above, so the crash path
        // matches only at the beginning of the path.
        return StringsKt.startsWith(path, "/api/sdk/v3/crashes", false);
    }

    public static final URLConnection openInterceptedConnection(URL originalUrl) throws IOException {
        // Opening and instrumenting sit outside the try, so an IOException from openConnection
        // reaches the caller instead of being reported and logged.
        URLConnection instrumentedConnection = (URLConnection) FirebasePerfUrlConnection.instrument(originalUrl.openConnection());

        Object result;
        try {
            // The SDK's own endpoints keep the plain connection; everything else gets wrapped.
            URLConnection connection = instance.shouldIntercept(originalUrl) ? instrumentedConnection : null;
            if (connection == null) {
                connection = instance.wrapConnection(instrumentedConnection, originalUrl);
            }

            result = connection;
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }

        Throwable it = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (it != null) {
            String message = GenericExtKt.constructErrorMessage(null, it);
            InstabugCore.reportError(it, message);
            BelmetorSDKLogger.e("BELMETOR-Core", message, it);
        }

        URLConnection resultConnection = (URLConnection) (!(result instanceof Result.Failure) ? result : null);
        if (resultConnection != null) {
            // A null from wrapConnection and a caught failure both leave resultConnection null, so
            // in those cases the instrumented connection is returned.
            instrumentedConnection = resultConnection;
        }
        return instrumentedConnection;
    }
}
