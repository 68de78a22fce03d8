package ai.belmetor.library.networkinterception.dispatch;

import ai.belmetor.library.networkinterception.model.NetworkLogModel;

/**
 * A consumer of intercepted network logs (for example the data hub store or session replay).
 * The id identifies the intercepted request the events belong to.
 */
public interface NetworkLogReceiver {

    void onNetworkRequestStarted(Object id);

    void onNetworkLogCreated(Object id, NetworkLogModel networkLog);
}
