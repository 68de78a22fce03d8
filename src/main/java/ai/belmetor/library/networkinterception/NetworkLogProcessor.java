/*
 * Entry points for reporting that a network request has started and for passing on its partly
 * built log for further processing.
 */
package ai.belmetor.library.networkinterception;

import ai.belmetor.library.networkinterception.model.NetworkLogModel;

public interface NetworkLogProcessor {

    void onNetworkRequestStarted(Object networkRequest);

    void processNetworkLog(Object networkRequest, NetworkLogModel.Builder partialLog);

}
