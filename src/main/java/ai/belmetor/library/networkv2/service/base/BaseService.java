/*
 * Holds the network manager, callbacks and options that subclasses share, all fixed at
 * construction. Subclasses reach the first two through the getters, while the options have no
 * getter and are only stored.
 */
package ai.belmetor.library.networkv2.service.base;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.request.Request;

public abstract class BaseService {
    private final NetworkManager networkManager;
    private final Request.Callbacks callbacks;
    private final ServiceOptions options;

    public BaseService(NetworkManager networkManager, ServiceOptions options,
                       Request.Callbacks callbacks) {
        this.networkManager = networkManager;
        this.options = options;
        this.callbacks = callbacks;
    }

    /**
     * May be null if the subclass was built that way, which is why SyncLogsService checks it
     * before each use.
     */
    public Request.Callbacks getCallbacks() {
        return callbacks;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }


}
