/*
 * Sets the network log listener by forwarding to the NetworkLogListenerStore given at
 * construction, so every registrar that shares that store changes the same listener.
 */
package ai.belmetor.library.networkinterception;

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener;

public final class NetworkLogListenerRegistrar {

    private final NetworkLogListenerStore store;

    public NetworkLogListenerRegistrar(NetworkLogListenerStore store) {
        this.store = store;
    }

    public final void setListener(NetworkLogListener listener) {
        this.store.setListener(listener);
    }
}
