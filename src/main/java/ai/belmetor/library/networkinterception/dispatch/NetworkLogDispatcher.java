package ai.belmetor.library.networkinterception.dispatch;

import ai.belmetor.library.networkinterception.model.NetworkLogModel;

/**
 * Delivers request start events and finished network logs to the registered receivers.
 */
public interface NetworkLogDispatcher {

    void onNetworkRequestStarted(Object id);

    void onNetworkLogCreated(Object id, NetworkLogModel networkLog);
}
