/*
 * Adds the TLS accessors of HttpsURLConnection to InterceptedHttpURLConnection so that
 * HttpsUrlConnectionWrapper can forward them. The constructor accepts only an HttpsURLConnection
 * and hands it to the superclass. Each accessor takes it back through getConnection() and casts
 * it, so these calls act directly on the raw connection, with none of the superclass's own
 * handling in between.
 */
package ai.belmetor.library.networkinterception.urlconnection;

import ai.belmetor.library.networkinterception.NetworkLogProcessor;
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate;

import java.net.URL;
import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public final class HttpsInterceptedUrlConnection extends InterceptedHttpURLConnection {

    public HttpsInterceptedUrlConnection(
            URL url,
            HttpsURLConnection connection,
            NetworkInterceptorDelegate delegate,
            NetworkLogProcessor logProcessor) {
        super(url, connection, delegate, logProcessor);
    }

    /**
     * The raw HttpsURLConnection applies its own rules to this setter and to setHostnameVerifier,
     * including rejecting a null argument with IllegalArgumentException.
     */
    public final void setSslSocketFactory(SSLSocketFactory factory) {
        ((HttpsURLConnection) getConnection()).setSSLSocketFactory(factory);
    }

    public final void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        ((HttpsURLConnection) getConnection()).setHostnameVerifier(hostnameVerifier);
    }


    public final SSLSocketFactory getSslSocketFactory() {
        return ((HttpsURLConnection) getConnection()).getSSLSocketFactory();
    }

    /**
     * Needs an established connection. Before one exists, HttpsURLConnection throws
     * IllegalStateException, and that reaches the caller unchanged.
     */
    public final String getCipherSuite() {
        return ((HttpsURLConnection) getConnection()).getCipherSuite();
    }


    public final Certificate[] getLocalCertificates() {
        return ((HttpsURLConnection) getConnection()).getLocalCertificates();
    }

    /**
     * Peer data exists only after the handshake. An unverified peer raises
     * SSLPeerUnverifiedException from the raw connection, passed through as is.
     */
    public final Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return ((HttpsURLConnection) getConnection()).getServerCertificates();
    }

    public final HostnameVerifier getHostnameVerifier() {
        return ((HttpsURLConnection) getConnection()).getHostnameVerifier();
    }

    public final Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return ((HttpsURLConnection) getConnection()).getPeerPrincipal();
    }

    public final Principal getLocalPrincipal() {
        return ((HttpsURLConnection) getConnection()).getLocalPrincipal();
    }
}
