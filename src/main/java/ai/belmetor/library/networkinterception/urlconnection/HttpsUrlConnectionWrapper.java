/*
 * HttpsUrlConnectionFactory creates each instance, and IBGUrlConnectionHandler hands it to callers
 * in place of the connection opened for an https URL. Every override returns or applies the
 * wrapped object's value unchanged, so the wrapper holds no request or response state of its own.
 * Method names that differ are mapped one to one, such as getSSLSocketFactory to
 * getSslSocketFactory, getHeaderFieldLong to getHeaderLongValue, and getX booleans to isX.
 */
package ai.belmetor.library.networkinterception.urlconnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS counterpart of HttpInterceptedUrlConnection. It extends HttpsURLConnection, not that
 * class, so callers that cast an https connection to HttpsURLConnection keep working. Plain HTTP
 * calls go to the wrapped object's shared methods. TLS calls go to its TLS accessors, which
 * reach the raw HttpsURLConnection.
 */
public class HttpsUrlConnectionWrapper extends HttpsURLConnection {
    /**
     * Target of every override. Fields inherited from HttpsURLConnection and its superclasses are
     * never written by these overrides, so a superclass method left un-overridden sees only this
     * object's defaults.
     */
    private final HttpsInterceptedUrlConnection wrapped;

    public HttpsUrlConnectionWrapper(final HttpsInterceptedUrlConnection wrapped) {
        // The protected HttpsURLConnection constructor takes the URL. Passing the wrapped object's
        // URL keeps the inherited url field equal to what getURL reports.
        super(wrapped.getUrl());
        this.wrapped = wrapped;
    }

    @Override
    public void addRequestProperty(final String field, final String newValue) {
        wrapped.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {
        // Connecting happens in the wrapped object; the inherited connected flag of this wrapper
        // stays false.
        wrapped.connect();
    }

    @Override
    public void disconnect() {
        wrapped.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        // Maps the getX form required by URLConnection to the isX form exposed by the wrapped
        // type.
        return wrapped.isAllowUserInteraction();
    }

    /**
     * Reaches the raw connection. Before the connection is established, HttpsURLConnection throws
     * IllegalStateException, which passes through.
     */
    @Override
    public String getCipherSuite() {
        return wrapped.getCipherSuite();
    }

    @Override
    public int getConnectTimeout() {
        return wrapped.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        return wrapped.getContent();
    }

    @Override
    public String getContentEncoding() {
        return wrapped.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return wrapped.getContentLength();
    }

    @Override
    public long getContentLengthLong() {
        return wrapped.getContentLengthLong();
    }

    @Override
    public String getContentType() {
        return wrapped.getContentType();
    }

    @Override
    public long getDate() {
        return wrapped.getDate();
    }

    @Override
    public boolean getDefaultUseCaches() {
        return wrapped.isDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return wrapped.isDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return wrapped.isDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        return wrapped.getErrorStream();
    }

    @Override
    public long getExpiration() {
        return wrapped.getExpiration();
    }

    @Override
    public String getHeaderField(final int pos) {
        return wrapped.getHeaderField(pos);
    }

    @Override
    public String getHeaderField(final String key) {
        return wrapped.getHeaderField(key);
    }

    @Override
    public long getHeaderFieldDate(final String field, final long defaultValue) {
        return wrapped.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public int getHeaderFieldInt(final String field, final int defaultValue) {
        return wrapped.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(final int posn) {
        return wrapped.getHeaderFieldKey(posn);
    }

    @Override
    public long getHeaderFieldLong(final String field, final long defaultValue) {
        // Different target name, getHeaderLongValue; the fallback to defaultValue follows the
        // wrapped object's rules.
        return wrapped.getHeaderLongValue(field, defaultValue);
    }

    @Override
    public Map getHeaderFields() {
        return wrapped.getHeaderFields();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return wrapped.getHostnameVerifier();
    }

    @Override
    public long getIfModifiedSince() {
        return wrapped.getIfModifiedSince();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Streams come from the wrapped object, so callers read and write through whatever it
        // supplies, not the raw connection's streams directly.
        return wrapped.getInputStream();
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return wrapped.isInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        return wrapped.getLastModified();
    }

    /**
     * The raw connection returns null here when no local certificates were sent during the
     * handshake.
     */
    @Override
    public Certificate[] getLocalCertificates() {
        return wrapped.getLocalCertificates();
    }

    @Override
    public Principal getLocalPrincipal() {
        return wrapped.getLocalPrincipal();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return wrapped.getOutputStream();
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        // Like getServerCertificates, this fails with SSLPeerUnverifiedException when the peer was
        // not verified; the exception is not caught here.
        return wrapped.getPeerPrincipal();
    }

    @Override
    public Permission getPermission() throws IOException {
        return wrapped.getPermission();
    }

    @Override
    public int getReadTimeout() {
        return wrapped.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        return wrapped.getRequestMethod();
    }

    @Override
    public Map getRequestProperties() {
        return wrapped.getRequestProperties();
    }

    @Override
    public String getRequestProperty(final String field) {
        return wrapped.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() throws IOException {
        return wrapped.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return wrapped.getResponseMessage();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        // Reads the factory from the raw connection, which holds either the default factory or one
        // set earlier through setSSLSocketFactory.
        return wrapped.getSslSocketFactory();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return wrapped.getServerCertificates();
    }

    @Override
    public URL getURL() {
        return wrapped.getUrl();
    }

    @Override
    public boolean getUseCaches() {
        return wrapped.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(final boolean newValue) {
        wrapped.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(final int chunkLength) {
        // Streaming modes belong before connecting, as in HttpURLConnection; the wrapped object
        // applies any order or range checks.
        wrapped.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(final int timeoutMillis) {
        wrapped.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(final boolean newValue) {
        wrapped.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(final boolean newValue) {
        wrapped.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(final boolean newValue) {
        wrapped.setDoOutput(newValue);
    }

    @Override
    public void setFixedLengthStreamingMode(final int contentLength) {
        wrapped.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        wrapped.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setHostnameVerifier(final HostnameVerifier v) {
        // Changes only the raw connection behind this instance; the class-wide default verifier
        // and other connections keep theirs. A null verifier is rejected by the raw connection.
        wrapped.setHostnameVerifier(v);
    }

    @Override
    public void setIfModifiedSince(final long newValue) {
        wrapped.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(final boolean followRedirects) {
        wrapped.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(final int timeoutMillis) {
        wrapped.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(final String method) throws ProtocolException {
        // Method validation and any ProtocolException come from the wrapped object.
        wrapped.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(final String field, final String newValue) {
        wrapped.setRequestProperty(field, newValue);
    }

    @Override
    public void setSSLSocketFactory(final SSLSocketFactory sf) {
        // Goes to the raw connection. A factory set after that connection has completed its
        // handshake no longer affects that handshake.
        wrapped.setSslSocketFactory(sf);
    }

    @Override
    public void setUseCaches(final boolean newValue) {
        wrapped.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        // Uses the wrapped object's text instead of the URL-based default from URLConnection.
        return wrapped.toString();
    }

    @Override
    public boolean usingProxy() {
        return wrapped.isUsingProxy();
    }

    @Override
    public Object getContent(final Class[] types) throws IOException {
        // Raw Class array as declared by URLConnection. The wrapped object picks which of the
        // listed types to return.
        return wrapped.getContent(types);
    }

}
