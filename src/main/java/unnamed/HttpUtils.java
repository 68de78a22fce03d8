/*
 * Builds and caches OkHttp clients, runs simple synchronous requests over them, and offers helpers
 * for URL user-info, charsets and encoding. getClient lazily creates one shared client from
 * createBuilder, with the app's user agent, fixed timeouts and the default trust manager. The
 * timeout, HEAD and authenticated variants derive new clients from it with newBuilder, so they
 * inherit its settings. Requests go through FirebasePerfOkHttpClient.execute and report failure as
 * false, null or -1 rather than throwing. The user-info helpers split "user:password" out of a URL
 * so it can be stripped from logs or turned into Basic authentication.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

public abstract class HttpUtils {
    /**
     * Created on the first getClient call and reused afterwards; getClient is synchronized, so
     * concurrent first callers get one instance.
     */
    public static OkHttpClient defaultClient;
    /**
     * Like defaultClient, but built without the trust-manager socket factory step.
     */
    public static OkHttpClient plainClient;

    /**
     * Sends a GET to the generate_204 endpoint and returns true only when the status is exactly
     * 204. Any other status, or any exception, gives false.
     */
    public static boolean hasNoCaptivePortal(Context context) {
        OkHttpClient client = getClient(context);
        HttpUrl localHttpUrl = HttpUrl.get("http://clients3.google.com/generate_204");
        HttpUrl.Builder urlBuilder = localHttpUrl.newBuilder();
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
            int responseCode = response.code();
            DebugLogger.debug("RBAKitchenSink", "checkIfNoCaptivePortal generate_204 responseCode=" + responseCode);
            return responseCode == 204;
        } catch (Exception e) {
            DebugLogger.error("RBAKitchenSink", "checkIfNoCaptivePortal failed", e);
            return false;
        }
    }

    public static boolean hasUserInfo(String url) {
        return splitUserInfo(Uri.parse(url).getUserInfo()) != null;
    }

    /**
     * HttpUrl.get throws for an unparsable URL here, before the try in downloadHttpUrlString can
     * catch it.
     */
    public static String downloadUrlString(Context context, String url) {
        return downloadHttpUrlString(context, HttpUrl.get(url));
    }

    /**
     * Returns the whole body as text, or null for a non-2xx status, a missing body or any
     * exception. The try-with-resources closes the response in every case.
     */
    public static String downloadHttpUrlString(Context context, HttpUrl httpUrl) {
        OkHttpClient client = getClient(context);
        Request request = new Request.Builder().url(httpUrl).build();
        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
            if (!response.isSuccessful()) {
                DebugLogger.warn("RBAKitchenSink", "downloadFileToString: Response code is not successful: " + response.code());
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) {
                DebugLogger.warn("RBAKitchenSink", "downloadFileToString: ResponseBody is null!");
                return null;
            }
            return body.string();
        } catch (Exception e) {
            DebugLogger.logException("RBAKitchenSink", "downloadFileToString failed", e);
            return null;
        }
    }

    public static synchronized OkHttpClient getClient(Context context) {
        if (defaultClient == null) {
            defaultClient = newBuilder(AndroidUtils.getUserAgent(context)).build();
        }
        return defaultClient;
    }

    /**
     * Copies the shared client's settings and overrides only the read timeout. For example, 30
     * gives a 30 second read timeout and keeps the 10 second connect and write timeouts.
     */
    public static OkHttpClient getClientWithTimeout(Context context, int timeoutInSecond) {
        return getClient(context).newBuilder().readTimeout((long) timeoutInSecond, TimeUnit.SECONDS).build();
    }

    public static synchronized OkHttpClient getPlainClient(Context context) {
        if (plainClient == null) {
            plainClient = createBuilder(AndroidUtils.getUserAgent(context), false).build();
        }
        return plainClient;
    }

    /**
     * Returns the HEAD status code, or -1 for a null context or any failure. The derived client
     * caps connect, write and read at 5 seconds each.
     */
    public static int headStatusCode(String url, Context context) {
        if (context == null) {
            DebugLogger.error("RBAKitchenSink", "headRequest error: null context supplied");
            return -1;
        }
        OkHttpClient client = getClient(context).newBuilder().connectTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().url(url).head().build()))) {
            return response.code();
        } catch (Exception e) {
            // The URL is logged with its user-info removed, so credentials do not appear in the
            // log.
            DebugLogger.error("RBAKitchenSink", "Exception performing HEAD request for " + removeUserInfo(url), e);
            return -1;
        }
    }

    /**
     * An empty user name returns the shared client unchanged. Otherwise the derived client answers
     * authentication challenges with Basic credentials and treats a null password as empty.
     */
    public static OkHttpClient getAuthenticatedClient(final Context context, final String userName, final String password) {
        if (TextUtils.isEmpty(userName)) {
            return getClient(context);
        }
        OkHttpClient.Builder builder = getClient(context).newBuilder();
        builder.authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) {
                String credential = Credentials.basic(userName, password != null ? password : "");
                // Gives up when these credentials were already rejected
                if (credential.equals(response.request().header("Authorization"))) {
                    // Returning null makes OkHttp stop and return the failed response instead of
                    // retrying with the same header.
                    return null;
                }
                return response.request().newBuilder().header("Authorization", credential).build();
            }
        });
        return builder.build();
    }

    public static OkHttpClient getClientForUrl(String url, Context context) {
        String[] userInfo = splitUserInfo(Uri.parse(url).getUserInfo());
        if (userInfo != null && !TextUtils.isEmpty(userInfo[0])) {
            String userName = userInfo[0];
            String password = userInfo[1];
            if (password == null) {
                password = "";
            }
            return getAuthenticatedClient(context, userName, password);
        }
        return getClient(context);
    }

    public static OkHttpClient.Builder newBuilder(String userAgent) {
        return createBuilder(userAgent, true);
    }

    /**
     * Adds the User-Agent interceptor only for a non-empty agent, and the trust setup only when
     * includeSSLSocketFactory is true. Timeouts are 10 s connect, 10 s write and 45 s read.
     */
    public static OkHttpClient.Builder createBuilder(String userAgent, boolean includeSSLSocketFactory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (true ^ TextUtils.isEmpty(userAgent)) {
            builder.addInterceptor(new UserAgentInterceptor(userAgent));
        }
        if (includeSSLSocketFactory) {
            trustAllCertificates(builder);
        }
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10000, TimeUnit.MILLISECONDS);
        builder.readTimeout(45000, TimeUnit.MILLISECONDS);
        // On API 28 and below the client is limited to HTTP/1.1.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }
        return builder;
    }

    // Configures the given builder with the platform's default trust manager
    public static void trustAllCertificates(OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // The first X509TrustManager found is used; if there is none, the builder is left
            // unchanged.
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager == null) {
                return;
            }
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslcontext.getSocketFactory(), trustManager);
        } catch (Exception e) {
            // On any failure the builder keeps OkHttp's own TLS defaults.
            DebugLogger.error("RBAKitchenSink", "Could not add the SSL socket factory to the OkHttp Builder!", e);
        }
    }

    /**
     * Falls back to UTF-8 when the body is null, has no content type, or its content type has no
     * charset parameter.
     */
    public static String getCharset(ResponseBody responseBody) {
        Charset charset;
        if (responseBody == null) {
            return "UTF-8";
        }
        MediaType contentType = responseBody.contentType();
        if (contentType == null || (charset = contentType.charset()) == null) {
            return "UTF-8";
        }
        return charset.name();
    }

    /**
     * Splits at the first colon only: "a:b:c" gives ["a", "b:c"], "a" gives ["a", null], and null
     * or empty input gives null.
     */
    public static String[] splitUserInfo(String userInfo) {
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }
        String[] split = userInfo.split(":", 2);
        if (split.length == 2) {
            return split;
        }
        return new String[]{split[0], null};
    }

    public static String[] extractCredentials(String url) {
        Uri uri = Uri.parse(url);
        String[] userInfo = splitUserInfo(uri.getUserInfo());
        if (userInfo == null) {
            return new String[]{url, null, null};
        }
        String cleanUrl = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() > 0) {
            cleanUrl = cleanUrl + ":" + uri.getPort();
        }
        if (uri.getEncodedPath() != null) {
            cleanUrl = cleanUrl + uri.getEncodedPath();
        }
        if (uri.getEncodedQuery() != null) {
            cleanUrl = cleanUrl + "?" + uri.getEncodedQuery();
        }
        if (uri.getEncodedFragment() != null) {
            cleanUrl = cleanUrl + "#" + uri.getEncodedFragment();
        }
        return new String[]{cleanUrl, userInfo[0], userInfo[1]};
    }

    public static String removeUserInfo(String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getUserInfo())) {
            return url;
        }
        String str = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() > 0) {
            str = str + ":" + uri.getPort();
        }
        if (uri.getEncodedPath() != null) {
            str = str + uri.getEncodedPath();
        }
        if (uri.getEncodedQuery() != null) {
            str = str + "?" + uri.getEncodedQuery();
        }
        if (uri.getEncodedFragment() != null) {
            str = str + "#" + uri.getEncodedFragment();
        }
        return str;
    }

    public static boolean pathEndsWith(String requestUrl, String suffix) {
        if (TextUtils.isEmpty(requestUrl)) {
            return false;
        }
        Locale locale = Locale.ROOT;
        if (requestUrl.toLowerCase(locale).endsWith(suffix.toLowerCase(locale))) {
            return true;
        }
        String path = Uri.parse(requestUrl).getPath();
        return path != null && path.toLowerCase(locale).endsWith(suffix.toLowerCase(locale));
    }

    /**
     * Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c". Every Java platform must support
     * UTF-8, so the catch is not expected to run.
     */
    public static String urlEncode(String urlString) {
        try {
            return URLEncoder.encode(urlString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RuntimeErrorWithCause.throwWithCause("UTF-8 not supported", e);
            return null;
        }
    }

    /**
     * Sets User-Agent on every request and replaces any value the caller set, because header()
     * overwrites rather than adds.
     */
    public static class UserAgentInterceptor implements Interceptor {
        public final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            Request.Builder requestBuilder = builder.header("User-Agent", this.userAgent);
            return chain.proceed(requestBuilder.build());
        }
    }
}
