package ai.belmetor.library.networkv2;

import ai.belmetor.library.networkv2.request.Request;

/**
 * Sends SDK requests to the backend, either on the IO pool or on the calling thread.
 */
public interface INetworkManager {

    void doRequest(String feature, int type, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks);

    void doRequestOnSameThread(int type, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks);
}
