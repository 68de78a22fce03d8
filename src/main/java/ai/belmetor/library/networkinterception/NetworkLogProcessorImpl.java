/*
 * Receives network request start events and partial logs, and on the supplied executor forwards
 * them to the dispatcher when the configuration provider reports the V2 interception flag as on.
 * Start events go straight to the dispatcher. Logs are first passed through the sanitizer, then
 * built, then dispatched together with their request. Both public methods only enqueue work, so
 * they return before anything is dispatched, and the order of a request's start event and its log
 * depends on the executor given.
 */
package ai.belmetor.library.networkinterception;

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.dispatch.NetworkLogDispatcher;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.sanitize.Sanitizer;

import java.util.concurrent.Executor;

public final class NetworkLogProcessorImpl implements NetworkLogProcessor {

    private final IBGNetworkInterceptionConfigurationProvider configurationProvider;
    private final Sanitizer sanitizer;
    private final NetworkLogDispatcher dispatcher;
    private final Executor executor;

    public NetworkLogProcessorImpl(
            IBGNetworkInterceptionConfigurationProvider configurationProvider,
            Sanitizer sanitizer,
            NetworkLogDispatcher dispatcher,
            Executor executor
    ) {
        this.configurationProvider = configurationProvider;
        this.sanitizer = sanitizer;
        this.dispatcher = dispatcher;
        this.executor = executor;
    }

    @Override
    public void onNetworkRequestStarted(Object networkRequest) {
        // The flag is read when the task runs on the executor, not at this call, so changing it in
        // between decides whether this event is delivered.
        executor.execute(() -> notifyRequestStarted(this, networkRequest));
    }

    @Override
    public void processNetworkLog(Object networkRequest, NetworkLogModel.Builder partialLog) {
        executor.execute(() -> sanitizeAndDeliverLog(this, partialLog, networkRequest));
    }

    private static final void notifyRequestStarted(NetworkLogProcessorImpl networkLogProcessorImpl, Object networkRequest) {
        NetworkLogDispatcher object =
                networkLogProcessorImpl.configurationProvider.getNetworkInterceptionV2Enabled() ?
                        networkLogProcessorImpl.dispatcher :
                        null;
        if (object != null) {
            object.onNetworkRequestStarted(networkRequest);
        }
    }

    private static final void sanitizeAndDeliverLog(
            NetworkLogProcessorImpl networkLogProcessorImpl,
            NetworkLogModel.Builder partialLog,
            Object networkRequest
    ) {
        Sanitizer object = networkLogProcessorImpl.configurationProvider.getNetworkInterceptionV2Enabled() ?
                networkLogProcessorImpl.sanitizer :
                null;
        if (object != null) {
            // The sanitizer's result is cast back to a builder. If it is null, or if build returns
            // null, the log is dropped without dispatch.
            NetworkLogModel.Builder sanitizedPartial = (NetworkLogModel.Builder) object.sanitize(partialLog);
            if (sanitizedPartial != null) {
                NetworkLogModel finalLog = sanitizedPartial.build();
                if (finalLog != null) {
                    networkLogProcessorImpl.dispatcher.onNetworkLogCreated(networkRequest, finalLog);
                }
            }
        }
    }
}
