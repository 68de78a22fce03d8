/*
 * HTTPS twin of HttpUrlConnectionFactory. It builds an HttpsInterceptedUrlConnection from the URL
 * and the raw HttpsURLConnection, then wraps it in HttpsUrlConnectionWrapper so the result is
 * still an HttpsURLConnection. With no delegate from the provider it returns null. A Throwable
 * during construction is passed to reportError, logged under the BELMETOR-Core tag, and also
 * yields null.
 */
package ai.belmetor.library.networkinterception.urlconnection;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.factory.ParameterizedFactory;
import ai.belmetor.library.internal.servicelocator.Provider;
import ai.belmetor.library.networkinterception.NetworkInterception;
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class HttpsUrlConnectionFactory implements ParameterizedFactory<HttpsUrlConnectionWrapper, Pair<URL, HttpsURLConnection>> {

    private final Provider<? extends NetworkInterceptorDelegate> delegateProvider;


    public HttpsUrlConnectionFactory(Provider<? extends NetworkInterceptorDelegate> provider) {
        delegateProvider = provider;
    }

    @Override
    public HttpsUrlConnectionWrapper create(Pair<URL, HttpsURLConnection> param) {
        Object result;
        try {
            // Fetched anew on each call. A null here means no interception is set up, and the
            // caller gets null back.
            NetworkInterceptorDelegate nid = this.delegateProvider.invoke();
            Object connection;
            if (nid != null) {

                // Two layers are needed. The inner object holds the delegate, the log processor
                // and the TLS accessors. The outer one supplies the HttpsURLConnection type that
                // callers cast to.
                connection = new HttpsUrlConnectionWrapper(
                        new HttpsInterceptedUrlConnection(
                                param.getFirst(),
                                param.getSecond(),
                                nid,
                                NetworkInterception.INSTANCE.getNetworkLogProcessor()
                        )
                );
            } else {

                connection = null;
            }
            result = connection;

        } catch (Throwable throwable) {
            // Turning the throwable into a Result.Failure keeps it apart from the plain null that
            // a missing delegate produces.
            result = ResultKt.createFailure(throwable);
        }

        Throwable it = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (it != null) {
            String message = GenericExtKt.constructErrorMessage(null, it);
            InstabugCore.reportError(it, message);
            BelmetorSDKLogger.e("BELMETOR-Core", message, it);
        }

        // A wrapper passes through, while both a missing delegate and a caught failure end as
        // null, so the cast cannot fail.
        return (HttpsUrlConnectionWrapper) (!(result instanceof Result.Failure) ? result : null);
    }

}
