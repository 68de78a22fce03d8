/*
 * Wraps an HttpURLConnection, forwards every call to it and builds a network log alongside. Calls
 * that touch the response (connect, header reads, getInputStream, getResponseCode and the like)
 * first call startLogging, which stamps the start time once. Headers, method, content length and
 * response code are copied into the request and response builders only while the log is open. Body
 * streams are wrapped through the delegate, and the body callbacks reach back to this object only
 * through a weak reference. dispatchEndIfPossible closes the log and hands it to the processor at
 * most once, after which the finished flag stops all further recording.
 */
package ai.belmetor.library.networkinterception.urlconnection;

import kotlin.collections.CollectionsKt;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.networkinterception.NetworkLogProcessor;
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.TimeUtils;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public class InterceptedHttpURLConnection {

    public static final Companion Companion = new Companion();

    private final URL url;

    /**
     * The real connection; every public method forwards to it, so the caller sees its results and
     * exceptions unchanged.
     */
    private final HttpURLConnection connection;

    private final NetworkInterceptorDelegate delegate;
    private final NetworkLogProcessor logProcessor;

    /**
     * The request and response builders are wired into logBuilder in the constructor and then
     * filled in place by the getters and setters below.
     */
    private final NetworkLogRequestModel.Builder requestBuilder = new NetworkLogRequestModel.Builder();
    private final NetworkLogResponseModel.Builder responseBuilder = new NetworkLogResponseModel.Builder();

    /**
     * These same map instances are passed to the builders in the constructor, and the header
     * methods add to them in place afterwards rather than passing new maps.
     */
    private final Map<String, String> requestHeaders = new HashMap<>();
    private final Map<String, String> responseHeaders = new HashMap<>();

    /**
     * Built in the constructor from the URL string plus the two builders, and handed to the
     * processor when the log is dispatched.
     */
    private final NetworkLogModel.Builder logBuilder;

    /**
     * Set once by startLogging; dispatchEndIfPossible only dispatches when this is true.
     */
    private boolean started;

    /**
     * Once true, startLogging does nothing, dispatchEndIfPossible returns at once, and every
     * recording step is skipped, so the log is frozen as dispatched.
     */
    private boolean finished;

    /**
     * Monotonic start time used only for the duration; null until startLogging runs, in which case
     * no duration is set.
     */
    private Long startTimeNanos;

    /**
     * The last wrapper handed out and the original stream it wraps. A repeated call that returns
     * the same original stream gets the same wrapper, so the body is not captured twice.
     */
    private OutputStream wrappedOutputStream;
    private OutputStream originalOutputStream;

    private InputStream wrappedInputStream;
    private InputStream originalInputStream;

    public InterceptedHttpURLConnection(URL url, HttpURLConnection connection, NetworkInterceptorDelegate delegate, NetworkLogProcessor logProcessor) {
        this.url = url;
        this.connection = connection;
        this.delegate = delegate;
        this.logProcessor = logProcessor;
        // url.toString() runs here, so a null url fails the constructor with a
        // NullPointerException.
        this.logBuilder = new NetworkLogModel.Builder(2, Objects.requireNonNull(url.toString()))
                .setRequestBuilder(requestBuilder.setHeaders(requestHeaders))
                .setResponseBuilder(responseBuilder.setHeaders(responseHeaders));

        // Must run after logBuilder is assigned, because initRequestHeaders passes logBuilder to
        // the delegate.
        initRequestHeaders();
    }

    public final HttpURLConnection getConnection() {
        return this.connection;
    }

    final boolean isFinished() {
        return this.finished;
    }

    final NetworkLogRequestModel.Builder getRequestBuilder() {
        return this.requestBuilder;
    }

    final NetworkLogResponseModel.Builder getResponseBuilder() {
        return this.responseBuilder;
    }

    // Copies the headers already set on the connection and adds the ones the delegate asks for.
    private void initRequestHeaders() {
        try {
            // URLConnection throws IllegalStateException here if the connection is already
            // connected; the catch below absorbs it and skips all header setup.
            Map<String, List<String>> map = this.getRequestProperties();
            if (map != null) {
                for (Map.Entry<String, List<String>> pair : map.entrySet()) {
                    String key = pair.getKey();
                    if (key == null) continue;
                    String values = joinHeaderValues(pair);
                    if (values == null) continue;
                    this.requestHeaders.put(key, values);
                }
            }
            // The delegate sees the headers captured so far and returns extra headers to add; null
            // means none.
            Map delegateHeaders = delegate.invalidateRequestHeaders(requestHeaders, this.logBuilder);
            if (delegateHeaders != null) {
                for (Map.Entry pair : (Set<Map.Entry>) delegateHeaders.entrySet()) {
                    // A header the caller already set on the connection is kept, and the
                    // delegate's value for it is dropped.
                    if (this.getRequestProperty((String) pair.getKey()) != null) {
                        continue;
                    }
                    // Goes through this.setRequestProperty, so the header is both recorded in
                    // requestHeaders and set on the connection.
                    this.setRequestProperty((String) pair.getKey(), (String) pair.getValue());
                }
            }
        } catch (Throwable throwable) {
            String errorMsgResource = GenericExtKt.constructErrorMessage(null, throwable);
            InstabugCore.reportError(throwable, errorMsgResource);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsgResource, throwable);
        }
    }

    // Marks the request as started once and notifies the processor.
    private void startLogging() {
        try {
            // A call that comes after the log was dispatched must not start a second timing.
            if (this.finished) {
                return;
            }
            if (!this.started) {
                this.started = true;
                // nanoTime gives the monotonic base for the duration, while currentTimeMillis
                // gives the wall-clock start timestamp stored in the log.
                this.startTimeNanos = TimeUtils.nanoTime();
                this.logBuilder.setStartTimeStampMs(TimeUtils.currentTimeMillis());
                this.logProcessor.onNetworkRequestStarted(this.connection);
            }
        } catch (Throwable throwable) {
            String errorMsgResource = GenericExtKt.constructErrorMessage(null, throwable);
            InstabugCore.reportError(throwable, errorMsgResource);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsgResource, throwable);
        }
    }

    // Completes the log at most once and hands it to the processor.
    final void dispatchEndIfPossible(Throwable clientSideThrowable, boolean startIfNotStarted) {
        try {
            if (this.finished) {
                return;
            }
            // Error paths and the response body callback pass true, so a failure that comes before
            // any start still yields a log. disconnect passes false, so a connection that never
            // started produces none.
            if (startIfNotStarted) {
                this.startLogging();
            }
            // If the log never started, nothing is dispatched and finished stays false.
            if (this.started) {
                // Set before processing, so a reentrant or later call returns at the check above
                // and cannot dispatch twice.
                this.finished = true;
                Long startNanos = this.startTimeNanos;
                if (startNanos != null) {
                    // Converts nanoseconds to microseconds. For example, a start of 1,000,000 ns
                    // and a current time of 3,500,000 ns gives 2,500,000 / 1000 = 2500.
                    this.logBuilder.setDurationMus((TimeUtils.nanoTime() - startNanos.longValue()) / 1000L);
                }
                if (clientSideThrowable != null) {
                    this.responseBuilder.setClientSideThrowable(clientSideThrowable);
                }
                // Has its own catch, so a failing diagnostics event does not prevent
                // processNetworkLog from running.
                try {
                    IBGDiagnostics.logEvent("urlconnection_log_collected");
                } catch (Throwable throwable) {
                    String errorMsgResource = GenericExtKt.constructErrorMessage(null, throwable);
                    InstabugCore.reportError(throwable, errorMsgResource);
                    BelmetorSDKLogger.e("BELMETOR-Core", errorMsgResource, throwable);
                }
                this.logProcessor.processNetworkLog(this.connection, this.logBuilder);
            }
        } catch (Throwable throwable) {
            String errorMsgResource = GenericExtKt.constructErrorMessage(null, throwable);
            InstabugCore.reportError(throwable, errorMsgResource);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsgResource, throwable);
        }
    }

    // Wraps input streams returned as content so their body is captured too.
    private Object wrapContent(Object content) {
        if (content instanceof InputStream) {
            return wrapInputStream((InputStream) content);
        }
        return content;
    }

    // Reuses the cached wrapper while the same original stream is passed in;
    // falls back to the original stream if wrapping fails.
    private InputStream wrapInputStream(InputStream inputStream) {
        InputStream result = null;
        try {
            InputStream wrapped = this.wrappedInputStream;
            // Intrinsics.areEqual treats two nulls as equal. A different stream, such as the error
            // stream after the input stream, gets a new wrapper that replaces the cached one.
            if (wrapped == null || !Intrinsics.areEqual(this.originalInputStream, inputStream)) {
                WeakReference<InterceptedHttpURLConnection> reference = new WeakReference<>(this);
                // Set only if a content-length getter was called before the stream was wrapped;
                // when it is unknown, 0 is passed.
                Long contentLength = this.responseBuilder.getContentLength();
                wrapped = (InputStream) NetworkInterceptorDelegate.NetworkInterceptorDelegateDefaults.consumeResponseBodyWithDefaults(
                        this.delegate,
                        this.responseHeaders,
                        contentLength != null ? contentLength.longValue() : 0L,
                        new ResponseStreamSupplier(inputStream),
                        new ResponseBodyCallback(reference),
                        null,
                        16,
                        null);
                this.wrappedInputStream = wrapped;
                this.originalInputStream = inputStream;
            }
            result = wrapped;
        } catch (Throwable throwable) {
            String errorMsgResource = GenericExtKt.constructErrorMessage(null, throwable);
            InstabugCore.reportError(throwable, errorMsgResource);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsgResource, throwable);
        }
        // If the delegate throws or returns null, the caller still gets the original stream, which
        // reads normally but has its body left out of the log.
        return result != null ? result : inputStream;
    }

    // Reuses the cached wrapper while the same original stream is passed in;
    // falls back to the original stream if wrapping fails.
    private OutputStream wrapOutputStream(OutputStream outputStream) {
        OutputStream result = null;
        try {
            OutputStream wrapped = this.wrappedOutputStream;
            if (wrapped == null || !Intrinsics.areEqual(this.originalOutputStream, outputStream)) {
                WeakReference<InterceptedHttpURLConnection> reference = new WeakReference<>(this);
                // In the code shown, only RequestBodyCallback sets this, so the first wrap usually
                // passes 0.
                Long contentLength = this.requestBuilder.getContentLength();
                wrapped = (OutputStream) this.delegate.consumeRequestBody(
                        this.requestHeaders,
                        contentLength != null ? contentLength.longValue() : 0L,
                        new RequestStreamSupplier(outputStream),
                        new RequestBodyCallback(reference));
                this.wrappedOutputStream = wrapped;
                this.originalOutputStream = outputStream;
            }
            result = wrapped;
        } catch (Throwable throwable) {
            String errorMsgResource = GenericExtKt.constructErrorMessage(null, throwable);
            InstabugCore.reportError(throwable, errorMsgResource);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsgResource, throwable);
        }
        return result != null ? result : outputStream;
    }

    // Joins a header's values with ",", or returns null when there are none.
    private static String joinHeaderValues(Map.Entry<String, List<String>> entry) {
        Collection<String> values = entry.getValue();
        if (values == null || values.isEmpty()) {
            return null;
        }
        List list = CollectionsKt.toList(values);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Joins with no prefix, no suffix and no limit (-1). For example, ["gzip", "br"] becomes
        // "gzip,br".
        return CollectionsKt.joinToString((List<String>) list, ",", "", "", -1, "...", null);
    }

    public final void addRequestProperty(String field, String newValue) {
        try {
            if (!this.finished && field != null && newValue != null) {
                // Only the first value added for a field is kept in the log. Adding "Accept: a"
                // and then "Accept: b" logs "a", while the connection holds both.
                if (!this.requestHeaders.containsKey(field)) {
                    this.requestHeaders.put(field, newValue);
                }
            }
        } catch (Throwable outThrowable) {
            String errorMsgResource = GenericExtKt.constructErrorMessage(null, outThrowable);
            InstabugCore.reportError(outThrowable, errorMsgResource);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsgResource, outThrowable);
        }
        // Forwarded outside the try, so the connection's own exceptions, such as adding a header
        // after connecting, reach the caller.
        this.connection.addRequestProperty(field, newValue);
    }

    public final void connect() throws IOException {
        this.startLogging();
        try {
            this.connection.connect();
        } catch (Throwable outThrowable) {
            // The failure closes the log as a client-side error, starting it first if needed, and
            // then the original exception is rethrown to the caller.
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
    }

    public final void disconnect() {
        try {
            this.connection.disconnect();
        } finally {
            // Runs in finally, so the log is dispatched even if disconnect throws. Passing false
            // means a connection that never started is not logged.
            this.dispatchEndIfPossible(null, false);
        }
    }

    public final String getContentEncoding() {
        this.startLogging();
        String value;
        try {
            value = this.connection.getContentEncoding();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value;
    }

    public final String getHeaderField(String field) {
        this.startLogging();
        String value;
        try {
            value = this.connection.getHeaderField(field);
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        // A missing header is returned as null without being recorded.
        if (value == null) {
            return null;
        }
        try {
            // Headers read after the log was dispatched are returned but not recorded.
            if (!this.finished && field != null) {
                this.responseHeaders.put(field, value);
            }
        } catch (Throwable outThrowable2) {
            // Unlike the setup paths, a recording failure here is only logged, not reported.
            BelmetorSDKLogger.e("BELMETOR-Core", GenericExtKt.constructErrorMessage(null, outThrowable2), outThrowable2);
        }
        return value;
    }

    public final int getHeaderFieldInt(String field, int defaultValue) {
        this.startLogging();
        int value;
        try {
            value = this.connection.getHeaderFieldInt(field, defaultValue);
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        try {
            if (!this.finished && field != null) {
                // Records the parsed value, or the default when the header is missing or
                // unparsable. For example, a default of -1 is stored as "-1".
                this.responseHeaders.put(field, String.valueOf(value));
            }
        } catch (Throwable outThrowable2) {
            BelmetorSDKLogger.e("BELMETOR-Core", GenericExtKt.constructErrorMessage(null, outThrowable2), outThrowable2);
        }
        return value;
    }

    public final long getHeaderFieldDate(String field, long defaultValue) {
        this.startLogging();
        long value;
        try {
            value = this.connection.getHeaderFieldDate(field, defaultValue);
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        try {
            if (!this.finished && field != null) {
                // The long date value is stored as its decimal string, and the default is stored
                // when the header is absent.
                this.responseHeaders.put(field, String.valueOf(value));
            }
        } catch (Throwable outThrowable2) {
            BelmetorSDKLogger.e("BELMETOR-Core", GenericExtKt.constructErrorMessage(null, outThrowable2), outThrowable2);
        }
        return value;
    }

    public final String getHeaderFieldKey(int field) {
        this.startLogging();
        String value;
        try {
            // Index-based lookups are forwarded without being recorded.
            value = this.connection.getHeaderFieldKey(field);
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value;
    }

    public final String getHeaderField(int field) {
        this.startLogging();
        String value;
        try {
            value = this.connection.getHeaderField(field);
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value;
    }

    public final Map<String, List<String>> getHeaderFields() {
        this.startLogging();
        Map<String, List<String>> value;
        try {
            value = this.connection.getHeaderFields();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        if (value == null) {
            return null;
        }
        try {
            if (!this.finished) {
                // HttpURLConnection keys the status line under null; that entry is skipped, and so
                // are headers with no values.
                for (Map.Entry<String, List<String>> pair : value.entrySet()) {
                    String key = pair.getKey();
                    if (key == null) continue;
                    String values = joinHeaderValues(pair);
                    if (values == null) continue;
                    this.responseHeaders.put(key, values);
                }
            }
        } catch (Throwable outThrowable2) {
            BelmetorSDKLogger.e("BELMETOR-Core", GenericExtKt.constructErrorMessage(null, outThrowable2), outThrowable2);
        }
        return value;
    }

    public final Map<String, List<String>> getRequestProperties() {
        return this.connection.getRequestProperties();
    }

    public final long getContentLengthLong() {
        this.startLogging();
        long value;
        try {
            value = this.connection.getContentLengthLong();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        try {
            if (!this.finished) {
                // Because this size hint is read when the input stream is first wrapped, it only
                // reaches the delegate if this is called before getInputStream.
                this.responseBuilder.setContentLength(value);
            }
        } catch (Throwable outThrowable2) {
            BelmetorSDKLogger.e("BELMETOR-Core", GenericExtKt.constructErrorMessage(null, outThrowable2), outThrowable2);
        }
        return value;
    }

    public final int getContentLength() {
        this.startLogging();
        int value;
        try {
            value = this.connection.getContentLength();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        try {
            if (!this.finished) {
                // HttpURLConnection returns -1 when the length is unknown, and that is stored as
                // -1L.
                this.responseBuilder.setContentLength((long) value);
            }
        } catch (Throwable outThrowable2) {
            BelmetorSDKLogger.e("BELMETOR-Core", GenericExtKt.constructErrorMessage(null, outThrowable2), outThrowable2);
        }
        return value;
    }

    public final String getContentType() {
        this.startLogging();
        String value;
        try {
            value = this.connection.getContentType();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value;
    }

    public final String getResponseMessage() throws IOException {
        this.startLogging();
        String value;
        try {
            value = this.connection.getResponseMessage();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value;
    }

    public final URL getUrl() {
        return this.connection.getURL();
    }

    public final long getHeaderLongValue(String field, long defaultValue) {
        this.startLogging();
        long value;
        try {
            value = this.connection.getHeaderFieldLong(field, defaultValue);
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        try {
            if (!this.finished && field != null) {
                this.responseHeaders.put(field, String.valueOf(value));
            }
        } catch (Throwable outThrowable2) {
            BelmetorSDKLogger.e("BELMETOR-Core", GenericExtKt.constructErrorMessage(null, outThrowable2), outThrowable2);
        }
        return value;
    }

    public final boolean isAllowUserInteraction() {
        return this.connection.getAllowUserInteraction();
    }

    public final int getConnectTimeout() {
        return this.connection.getConnectTimeout();
    }

    public final Object getContent() throws IOException {
        this.startLogging();
        Object value;
        try {
            value = this.connection.getContent();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        // Only InputStream content is wrapped; any other content object is returned as it is.
        return value != null ? wrapContent(value) : null;
    }

    public final Object getContent(Class[] types) throws IOException {
        this.startLogging();
        Object value;
        try {
            value = this.connection.getContent(types);
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value != null ? wrapContent(value) : null;
    }

    public final long getDate() {
        this.startLogging();
        long value;
        try {
            value = this.connection.getDate();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value;
    }

    public final boolean isDefaultUseCaches() {
        return this.connection.getDefaultUseCaches();
    }

    public final boolean isDoInput() {
        return this.connection.getDoInput();
    }

    public final boolean isDoOutput() {
        return this.connection.getDoOutput();
    }

    public final InputStream getErrorStream() {
        // Does not start the log or catch failures; it only wraps the stream so the error body is
        // captured.
        InputStream inputStream = this.connection.getErrorStream();
        return inputStream == null ? null : wrapInputStream(inputStream);
    }

    public final long getExpiration() {
        this.startLogging();
        long value;
        try {
            value = this.connection.getExpiration();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value;
    }

    public final long getIfModifiedSince() {
        return this.connection.getIfModifiedSince();
    }

    public final InputStream getInputStream() throws IOException {
        this.startLogging();
        InputStream value;
        try {
            // HttpURLConnection throws here for error status codes, so such a response closes the
            // log carrying that exception.
            value = this.connection.getInputStream();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value != null ? wrapInputStream(value) : null;
    }

    public final boolean isInstanceFollowRedirects() {
        return this.connection.getInstanceFollowRedirects();
    }

    public final long getLastModified() {
        this.startLogging();
        long value;
        try {
            value = this.connection.getLastModified();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value;
    }

    public final OutputStream getOutputStream() throws IOException {
        OutputStream value;
        try {
            // Does not start the log itself, but a failure still dispatches with startIfNotStarted
            // true, which starts and ends the log in one step.
            value = this.connection.getOutputStream();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value != null ? wrapOutputStream(value) : null;
    }

    public final Permission getPermission() throws IOException {
        Permission value;
        try {
            // A failure here also closes the log as a client-side error before the exception is
            // rethrown.
            value = this.connection.getPermission();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        return value;
    }

    public final int getReadTimeout() {
        return this.connection.getReadTimeout();
    }

    public final String getRequestMethod() {
        String string = this.connection.getRequestMethod();
        if (string != null) {
            try {
                if (!this.finished) {
                    // Reading the method also records it, so the log holds the default method even
                    // if setRequestMethod was never called.
                    this.requestBuilder.setMethod(string);
                }
            } catch (Throwable outThrowable) {
                BelmetorSDKLogger.e("BELMETOR-Core", GenericExtKt.constructErrorMessage(null, outThrowable), outThrowable);
            }
            return string;
        }
        return null;
    }

    public final String getRequestProperty(String defaultValue) {
        return this.connection.getRequestProperty(defaultValue);
    }

    public final int getResponseCode() throws IOException {
        this.startLogging();
        int value;
        try {
            value = this.connection.getResponseCode();
        } catch (Throwable outThrowable) {
            this.dispatchEndIfPossible(outThrowable, true);
            throw outThrowable;
        }
        try {
            if (!this.finished) {
                this.responseBuilder.setResponseCode(value);
            }
        } catch (Throwable outThrowable2) {
            BelmetorSDKLogger.e("BELMETOR-Core", GenericExtKt.constructErrorMessage(null, outThrowable2), outThrowable2);
        }
        return value;
    }

    public final boolean getUseCaches() {
        return this.connection.getUseCaches();
    }

    public final boolean isUsingProxy() {
        return this.connection.usingProxy();
    }

    public final void setAllowUserInteraction(boolean allowuserinteraction) {
        this.connection.setAllowUserInteraction(allowuserinteraction);
    }

    public final void setChunkedStreamingMode(int chunklen) {
        this.connection.setChunkedStreamingMode(chunklen);
    }

    public final void setConnectTimeout(int timeoutMillis) {
        this.connection.setConnectTimeout(timeoutMillis);
    }

    public final void setDefaultUseCaches(boolean defaultusecaches) {
        this.connection.setDefaultUseCaches(defaultusecaches);
    }

    public final void setDoInput(boolean doinput) {
        this.connection.setDoInput(doinput);
    }

    public final void setDoOutput(boolean dooutput) {
        this.connection.setDoOutput(dooutput);
    }

    public final void setFixedLengthStreamingMode(long contentLength) {
        this.connection.setFixedLengthStreamingMode(contentLength);
    }

    public final void setFixedLengthStreamingMode(int contentLength) {
        this.connection.setFixedLengthStreamingMode(contentLength);
    }

    public final void setIfModifiedSince(long ifmodifiedsince) {
        this.connection.setIfModifiedSince(ifmodifiedsince);
    }

    public final void setInstanceFollowRedirects(boolean followRedirects) {
        this.connection.setInstanceFollowRedirects(followRedirects);
    }

    public final void setReadTimeout(int timeoutMillis) {
        this.connection.setReadTimeout(timeoutMillis);
    }

    public final void setUseCaches(boolean usecaches) {
        this.connection.setUseCaches(usecaches);
    }

    public final void setRequestMethod(String method) throws ProtocolException {
        try {
            // Recorded while the log is open, then forwarded outside the try so the connection's
            // ProtocolException reaches the caller.
            if (!this.finished) {
                this.requestBuilder.setMethod(method);
            }
        } catch (Throwable outThrowable) {
            String errorMsgResource = GenericExtKt.constructErrorMessage(null, outThrowable);
            InstabugCore.reportError(outThrowable, errorMsgResource);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsgResource, outThrowable);
        }
        this.connection.setRequestMethod(method);
    }

    public final void setRequestProperty(String key, String value) {
        try {
            if (!this.finished && key != null && value != null) {
                // Replaces any recorded value for the key, matching setRequestProperty on the
                // connection. A null key or value is not recorded but is still forwarded, and the
                // connection rejects a null key.
                this.requestHeaders.put(key, value);
            }
        } catch (Throwable outThrowable) {
            String errorMsgResource = GenericExtKt.constructErrorMessage(null, outThrowable);
            InstabugCore.reportError(outThrowable, errorMsgResource);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsgResource, outThrowable);
        }
        this.connection.setRequestProperty(key, value);
    }

    @Override
    public String toString() {
        // Uses the wrapped connection's text, so logs and debuggers show the underlying
        // connection.
        return this.connection.toString();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
