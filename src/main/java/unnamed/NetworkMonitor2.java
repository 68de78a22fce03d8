/*
 * Watches the default network and notifies registered ConnectionWaiter listeners when a network
 * becomes available. The first registerListener call registers a system default-network callback,
 * guarded by the registering flag. If registration fails, that flag is reset so a later call
 * retries, and the failure is logged and reported. close runs only once, guarded by the closed
 * flag, and unregisters the callback and any broadcast receiver. isConnected checks whether the
 * active network has internet capability.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NetworkMonitor2 implements ConnectivityObserver {
    public static final Companion Companion = new Companion(null);
    public final Context context;
    public final ConnectivityManager connectivityManager;
    public final LogSink2 logger;
    public final ListenerRegistry listeners;
    public final Diagnostics3 errorReporter;
    /**
     * Set by the first close so that unregistering happens at most once.
     */
    public final AtomicBoolean closed;
    /**
     * True once a registration attempt has started and has not failed; compareAndSet on it lets
     * only one caller register.
     */
    public final AtomicBoolean registering;
    /**
     * Kept so that unregisterInternal can remove it; null when none is registered.
     */
    public ConnectivityManager.NetworkCallback networkCallback;
    public BroadcastReceiver receiver;

    @Override
    public boolean isConnected() {
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // Capability 12 is NET_CAPABILITY_INTERNET; null capabilities, as when no network is
        // active, count as not connected.
        return caps != null && caps.hasCapability(12);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

        /**
         * Each call builds a new callback whose onAvailable passes AvailableNotifier.instance to
         * the registry, so every registered listener gets onAvailable.
         */
        public final ConnectivityManager.NetworkCallback createNetworkCallback()    {
            return new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    network.getClass();
                    NetworkMonitor2.this.listeners.forEachListener(AvailableNotifier.instance);
                }
            };
        }

    @Override
    public void register(Object listener) {
        registerListener((ConnectionWaiter) listener);
    }

    public final void registerDefaultCallback() {
        ConnectivityManager.NetworkCallback newNetworkCallback = createNetworkCallback();
        connectivityManager.registerDefaultNetworkCallback(newNetworkCallback);
        // Stored only after registration returns normally, so a failed attempt leaves the previous
        // value in place.
        networkCallback = newNetworkCallback;
    }

    public final synchronized void registerInternal() {
        try {
            int apiLevel = Build.VERSION.SDK_INT;
            registerDefaultCallback();
            Log2.info(this.logger, "LCQ-Core", "networking", "register: connectivity listener registered (API " + apiLevel + ")");
        } catch (Exception e) {
            Log2.warn(this.logger, "LCQ-Core", "networking", "register: failed to register connectivity listener — " + e.getMessage());
            // Resetting the flag lets the next registerListener call try registration again.
            this.registering.set(false);
            ErrorReporter2.report(this.errorReporter, e, "networking", "register", 0);
        }
    }

    @Override
    public void unregister(Object listener) {
        unregisterListener((ConnectionWaiter) listener);
    }

    public NetworkMonitor2(Context context, LogSink2 logger, ListenerRegistry listeners, Diagnostics3 errorReporter, ConnectivityManager connectivityManager) {
        context.getClass();
        logger.getClass();
        listeners.getClass();
        errorReporter.getClass();
        connectivityManager.getClass();
        this.context = context;
        this.logger = logger;
        this.listeners = listeners;
        this.errorReporter = errorReporter;
        this.connectivityManager = connectivityManager;
        this.closed = new AtomicBoolean(false);
        this.registering = new AtomicBoolean(false);
    }

    // Bit 0x10 of mask marks connectivityManager as defaulted to the context's system service.
    public NetworkMonitor2(Context context, LogSink2 logger, ListenerRegistry listeners, Diagnostics3 errorReporter, ConnectivityManager connectivityManager, int mask, DefaultConstructorMarker marker) {
        // Example: mask 0x10 ignores the passed manager and uses the "connectivity" system service
        // instead; mask 0 keeps the passed manager.
        this(context, logger, listeners, errorReporter,
                (mask & 0x10) != 0 ? (ConnectivityManager) context.getSystemService("connectivity") : connectivityManager);
    }

    public void registerListener(ConnectionWaiter listener) {
        listener.getClass();
        // The listener is always added to the registry, but only the first successful
        // compareAndSet triggers registerInternal.
        this.listeners.register(listener);
        if (this.registering.compareAndSet(false, true)) {
            registerInternal();
        }
    }

    public void unregisterListener(ConnectionWaiter listener) {
        listener.getClass();
        // Removing the last listener leaves the system callback registered until close.
        this.listeners.unregister(listener);
    }

    @Override
    public void close() {
        // Second and later calls return immediately.
        if (!this.closed.compareAndSet(false, true)) {
            return;
        }
        unregisterInternal();
    }

    public final synchronized void unregisterInternal() {
        ConnectivityManager.NetworkCallback networkCallback = this.networkCallback;
        if (networkCallback != null) {
            try {
                // Failures are logged and swallowed, so the receiver below is still unregistered.
                this.connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Log2.warn(this.logger, "LCQ-Core", "networking", "unregisterInternal: NetworkCallback not registered — " + e.getMessage());
            }
            this.networkCallback = null;
        }
        BroadcastReceiver broadcastReceiver = this.receiver;
        if (broadcastReceiver != null) {
            try {
                this.context.unregisterReceiver(broadcastReceiver);
            } catch (Exception e2) {
                Log2.warn(this.logger, "LCQ-Core", "networking", "unregisterInternal: BroadcastReceiver not registered — " + e2.getMessage());
            }
            this.receiver = null;
        }
    }
}
