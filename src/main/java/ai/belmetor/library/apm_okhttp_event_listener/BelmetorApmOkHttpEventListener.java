/*
 * Wraps an OkHttp EventListener so each network event goes first to the wrapped listener, if there
 * is one, and then to LatencyEventCallbacks taken from DiContainer. The Factory wraps whatever its
 * inner factory creates, unless that listener already contains this type in its Composite chain,
 * so one call is not recorded twice. Most events build a ClockSource2 before the wrapped listener
 * runs and hand it to the captor afterward. A throw from the wrapped listener is logged with the
 * event name and rethrown, so that event is not recorded. Both classes expose what they wrap
 * through Composite.child().
 */
package ai.belmetor.library.apm_okhttp_event_listener;

import ai.belmetor.library.common.composition.Composite;
import ai.belmetor.library.common.composition.CompositeKtxKt;
import ai.belmetor.library.di.DiContainer;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.ClockSource2;
import unnamed.PublicApi;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * It is itself an EventListener and a Composite, so it can wrap other listeners and be found
 * inside other composites.
 */
@PublicApi
public final class BelmetorApmOkHttpEventListener extends okhttp3.EventListener implements Composite<okhttp3.EventListener> {

    /**
     * Holds no members; it exists only as this static instance.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    private static final String TAG = "BelmetorApmOkHttpEventListener";
    /**
     * May be null, in which case each event goes only to the captor.
     */
    private final okhttp3.EventListener listener;
    /**
     * Resolved once per instance at construction, so every event of this listener goes to the same
     * callbacks object.
     */
    private final LatencyEventCallbacks captor;

    /**
     * Given to an OkHttpClient as its event listener factory, it is asked by OkHttp for one
     * listener per Call.
     */
    @PublicApi
    public static final class Factory implements okhttp3.EventListener.Factory, Composite<okhttp3.EventListener.Factory> {

        /**
         * Inner factory; when null, every call gets a wrapper around no listener.
         */
        private final okhttp3.EventListener.Factory factory;

        /**
         * Returns the inner factory, which may be null.
         */
        @Override
        public okhttp3.EventListener.Factory child() {
            return factory;
        }

        public Factory(okhttp3.EventListener.Factory factory) {
            this.factory = factory;
        }

        /**
         * Same as passing a null factory, because mask 1 discards the argument.
         */
        public Factory() {
            this((okhttp3.EventListener.Factory)null, 1, (DefaultConstructorMarker)null);
        }

        /**
         * Bit 1 of mask discards factory: mask 1 yields null, mask 0 keeps the argument.
         */
        public Factory(okhttp3.EventListener.Factory factory, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : factory);
        }

        // Skips wrapping when this listener already sits somewhere in the composite chain.
        private boolean shouldSkipWrapping(okhttp3.EventListener listener) {
            // A direct instance needs no walk.
            if (listener instanceof BelmetorApmOkHttpEventListener) {
                return true;
            }
            // Only a Composite can hide a wrapper further in; any other listener type is wrapped.
            if (listener instanceof Composite) {
                // Checks the listener itself, then each next child, until nextChild returns null.
                for (Object obj = listener; obj != null; obj = CompositeKtxKt.nextChild((Composite<?>)obj)) {
                    Object match = obj instanceof BelmetorApmOkHttpEventListener ? obj : null;
                    if (match != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public okhttp3.EventListener create(Call call) {
            call.getClass();
            // A null factory and a null result from it both lead to a wrapper with no inner
            // listener.
            okhttp3.EventListener created = factory != null ? factory.create(call) : null;
            if (created != null) {
                // Returns the created listener as it is when it already holds this type; otherwise
                // it wraps it.
                return (shouldSkipWrapping(created) ? created : null) != null ? created : new BelmetorApmOkHttpEventListener(created);
            } else {
                return new BelmetorApmOkHttpEventListener(created);
            }
        }
    }

    /**
     * Exposes the wrapped listener, possibly null, so Composite walkers such as shouldSkipWrapping
     * can see through this wrapper.
     */
    @Override
    public okhttp3.EventListener child() {
        return this.listener;
    }

    private void runAndLogFailure(String methodName, Function0 block) {
        try {
            block.invoke();
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener." + methodName + "() : " + e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public void callEnd(Call call) {
        // getClass throws NullPointerException on a null call before anything is forwarded, as in
        // every event method here.
        call.getClass();

        // The wrapped listener runs before the captor; if it throws, the error is logged with this
        // event name and rethrown, so the captor step is skipped.
        try {
            if (this.listener != null) {
                this.listener.callEnd(call);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.callEnd() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.callFailed(call);
    }

    @Override
    public void callFailed(Call call, IOException ioexception) {
        call.getClass();
        ioexception.getClass();
        // The clock is created before the wrapped listener is called and is handed to the captor
        // only after that listener returns.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.callFailed(call, ioexception);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.callFailed() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.callFailedWithSpan(call, clock);
    }

    @Override
    public void callStart(Call call) {
        // Unlike most events, this one builds no clock.
        call.getClass();

        try {
            if (this.listener != null) {
                this.listener.callStart(call);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.callStart() : " + e.getMessage(), e);
            throw e;
        }

        // Only the call is passed here, with no ClockSource2.
        this.captor.callEnd(call);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetsocketaddress, Proxy proxy, Protocol protocol) {
        // protocol is left unchecked because it may be null; a null address or proxy throws before
        // any forwarding.
        call.getClass();
        inetsocketaddress.getClass();
        proxy.getClass();
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.connectEnd(call, inetsocketaddress, proxy, protocol);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.connectEnd() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.connectEnd(call, clock);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetsocketaddress, Proxy proxy, Protocol protocol, IOException ioexception) {
        call.getClass();
        inetsocketaddress.getClass();
        proxy.getClass();
        ioexception.getClass();
        // The exception is checked and forwarded, but only the call and clock reach the captor.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.connectFailed(call, inetsocketaddress, proxy, protocol, ioexception);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.connectFailed() : " + e.getMessage(), e);
            throw e;
        }

        // A connection failure is recorded through the same captor method as request and response
        // failures.
        this.captor.responseFailed(call, clock);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetsocketaddress, Proxy proxy) {
        // Address and proxy must be non-null, yet only the call and clock go on to the captor.
        call.getClass();
        inetsocketaddress.getClass();
        proxy.getClass();
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.connectStart(call, inetsocketaddress, proxy);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.connectStart() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.connectStart(call, clock);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // Forwarded only: no clock is built and the captor records nothing for this event.
        call.getClass();
        connection.getClass();

        try {
            if (this.listener != null) {
                this.listener.connectionAcquired(call, connection);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.connectionAcquired() : " + e.getMessage(), e);
            throw e;
        }

    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        // Also forwarded only, with no captor step after it.
        call.getClass();
        connection.getClass();

        try {
            if (this.listener != null) {
                this.listener.connectionReleased(call, connection);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.connectionReleased() : " + e.getMessage(), e);
            throw e;
        }

    }

    @Override
    public void dnsEnd(Call call, String domainName, List<? extends InetAddress> inetAddressList) {
        call.getClass();
        domainName.getClass();
        // The resolved address list must be non-null but is only forwarded; the captor gets the
        // call and clock.
        inetAddressList.getClass();
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.dnsEnd(call, domainName, inetAddressList);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.dnsEnd() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.dnsEnd(call, clock);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        call.getClass();
        // The domain name is checked and forwarded but not recorded.
        domainName.getClass();
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.dnsStart(call, domainName);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.dnsStart() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.dnsStart(call, clock);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        call.getClass();
        // byteCount goes only to the wrapped listener; the captor records the timing alone.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.requestBodyEnd(call, byteCount);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.requestBodyEnd() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.requestBodyEnd(call, clock);
    }

    @Override
    public void requestBodyStart(Call call) {
        call.getClass();
        // As in every timed event here, the clock exists before the wrapped listener is called.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.requestBodyStart(call);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.requestBodyStart() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.requestBodyStart(call, clock);
    }

    @Override
    public void requestFailed(Call call, IOException ioexception) {
        call.getClass();
        ioexception.getClass();
        // The exception is not passed to the captor, which records this failure the same way as a
        // response failure.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.requestFailed(call, ioexception);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.requestFailed() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.responseFailed(call, clock);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        call.getClass();
        // The request must be non-null, but only the wrapped listener sees it.
        request.getClass();
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.requestHeadersEnd(call, request);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.requestHeadersEnd() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.requestHeadersEnd(call, clock);
    }

    @Override
    public void requestHeadersStart(Call call) {
        call.getClass();
        // The captor gets the call and the clock taken before forwarding.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.requestHeadersStart(call);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.requestHeadersStart() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.requestHeadersStart(call, clock);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        call.getClass();
        // As with the request body, byteCount is not passed to the captor.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.responseBodyEnd(call, byteCount);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.responseBodyEnd() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.responseBodyEnd(call, clock);
    }

    @Override
    public void responseBodyStart(Call call) {
        call.getClass();
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.responseBodyStart(call);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.responseBodyStart() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.responseBodyStart(call, clock);
    }

    @Override
    public void responseFailed(Call call, IOException ioexception) {
        call.getClass();
        ioexception.getClass();
        // The IOException is checked and forwarded, but the captor receives only the call and
        // clock.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.responseFailed(call, ioexception);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.responseFailed() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.responseFailed(call, clock);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        call.getClass();
        // The response is checked and forwarded, not recorded.
        response.getClass();
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.responseHeadersEnd(call, response);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.responseHeadersEnd() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.responseHeadersEnd(call, clock);
    }

    @Override
    public void responseHeadersStart(Call call) {
        call.getClass();
        // The captor gets the call and the clock taken before forwarding.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.responseHeadersStart(call);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.responseHeadersStart() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.responseHeadersStart(call, clock);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        // handshake is left unchecked because it may be null; the captor gets the call and clock.
        call.getClass();
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.secureConnectEnd(call, handshake);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.secureConnectEnd() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.secureConnectEnd(call, clock);
    }

    @Override
    public void secureConnectStart(Call call) {
        call.getClass();
        // The clock is built before the wrapped listener is called, as in the other timed events.
        ClockSource2 clock = new ClockSource2();

        try {
            if (this.listener != null) {
                this.listener.secureConnectStart(call);
            }
        } catch (Throwable e) {
            BelmetorSDKLogger.e(TAG, "Error occurred at okHttp.EventListener.secureConnectStart() : " + e.getMessage(), e);
            throw e;
        }

        this.captor.secureConnectStart(call, clock);
    }

    /**
     * Looks up LatencyEventCallbacks from DiContainer on every construction, and Factory.create
     * builds one instance per call.
     */
    public BelmetorApmOkHttpEventListener(final EventListener listener) {
        this.listener = listener;
        this.captor = DiContainer.getLatencyEventCallbacks();
    }

    /**
     * Bit 1 of mask replaces listener with null, so mask 1 builds a listener that only records.
     */
    public BelmetorApmOkHttpEventListener(EventListener listener, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : listener);
    }

    /**
     * Builds a listener that wraps nothing, so each event goes only to the captor.
     */
    public BelmetorApmOkHttpEventListener() {
        this((EventListener) null, 1, (DefaultConstructorMarker) null);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker is ignored; it only gives this constructor a separate signature.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
