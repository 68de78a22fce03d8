/*
 * Holds one network log listener, which each set replaces. Both accessors synchronize on this
 * instance, so a get on any thread returns the value set most recently.
 */
package ai.belmetor.library.networkinterception;

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener;

public final class NetworkLogListenerStoreImpl implements NetworkLogListenerStore {
    private volatile NetworkLogListener listener;

    @Override
    public synchronized void setListener(NetworkLogListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized NetworkLogListener getListener() {
        return this.listener;
    }
}
