/*
 * Turns a callback-based request on NetworkManager into an EventStream. The request-started
 * listener, if set, is told as soon as doRequest is called, before anyone subscribes. The request
 * itself is sent each time the stream is subscribed.
 */
package ai.belmetor.library.networkv2;

import ai.belmetor.library.networkv2.request.Request;

import unnamed.EventEmitter;
import unnamed.EventStream;
import unnamed.EventStreamSource;

public class ReactiveNetworkManager {

    private final NetworkManager networkManager;

    public ReactiveNetworkManager() {
        this.networkManager = new NetworkManager();
    }

    public EventStream doRequest(
            int requestCode, Request request) {
        if (networkManager.getOnDoRequestListener() != null) {
            networkManager.getOnDoRequestListener().onRequestStarted(request);
        }

        return EventStream.create(new EventStreamSource() {
            @Override
            public void subscribe(EventEmitter emitter) {
                networkManager.doRequest("CORE", requestCode, request, new Request.Callbacks<RequestResponse, Throwable>() {
                    @Override
                    public void onSucceeded(RequestResponse requestResponse) {
                        // A success emits exactly one response and then completes the stream,
                        // while a failure emits only the error, with no completion.
                        emitter.onNext(requestResponse);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        emitter.onError(error);
                    }
                });
            }
        });
    }
}
