package ai.belmetor.library.networkinterception;

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener;

/**
 * Holds the NetworkLogListener the app registered for manual sanitization of network logs.
 */
public interface NetworkLogListenerStore {

    void setListener(NetworkLogListener listener);

    NetworkLogListener getListener();
}
