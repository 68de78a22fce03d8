/*
 * Fetches the app's feature settings from the /features endpoint and caches the result.
 * fetchFeatures is the entry point. It passes a task to the debouncer, which posts it either to a
 * keyed ordered IO queue or to the general IO pool, depending on the TCP connection reuse config.
 * On the ordered path requestFeatures runs the network call on that worker thread; on the other
 * path it hands the call to the network manager's own "CORE" queue. A cached ETag is sent as
 * If-Match. A 200 reply goes to the caller and is then cached, while a 304 only publishes a
 * features-fetched event.
 */
package ai.belmetor.library.networkv2.service;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.model.FeaturesCache;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.TaskDebouncer;
import ai.belmetor.library.util.threading.PoolProvider;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import org.json.JSONObject;

public class FeaturesService {
    /**
     * Created lazily in getInstance under the class lock, and volatile so other threads see the
     * published reference.
     */
    private static volatile FeaturesService instance;
    private final NetworkManager networkManager;
    /**
     * Shared by every fetchFeatures call, so requests from all callers pass through this one
     * debouncer instead of being posted directly.
     */
    private final TaskDebouncer debouncer;




    private FeaturesService() {
        networkManager = new NetworkManager();
        debouncer = new TaskDebouncer(2000);
    }


    public static synchronized FeaturesService getInstance() {
        if (instance == null) {
            instance = new FeaturesService();
        }
        return instance;
    }


    /**
     * Posts requests to orderedIO executor
     *
     * @param callbacks the request callbacks
     */
    private void postOrderedFeaturesTask(@Nullable Request.Callbacks callbacks) {
        // Queued under the "FEATURES" key, and the request then runs on that worker thread itself
        // by way of runFeaturesSync.
        PoolProvider.postOrderedIOTask("FEATURES", () -> runFeaturesSync(callbacks));
    }


    /**
     * Posts features requests to IO executor
     *
     * @param callbacks the request callbacks
     */
    private void postFeaturesTask(@Nullable Request.Callbacks callbacks) {
        // Unlike the ordered path, this worker only hands the request to the network manager,
        // which dispatches it on its own queue.
        PoolProvider.postIOTask(() -> runFeaturesAsync(callbacks));
    }


    /**
     * Requests features through the network manager's own executor
     *
     * @param callbacks the request callbacks
     */
    private void requestFeaturesAsync(Request.Callbacks callbacks) {
        requestFeatures(callbacks, false);
    }

    /**
     * Passed to the builder as a method reference, so the token is read from settings whenever the
     * provider is invoked rather than captured here.
     */
    private static String getAppToken3() {
        return SettingsManager.getInstance().getAppToken();
    }


    /**
     * Requests features on the calling thread
     *
     * @param callbacks the request callbacks
     */
    private void requestFeaturesSync(Request.Callbacks callbacks) {
        requestFeatures(callbacks, true);
    }


    /**
     * Builds request and calls network manager on same thread or different thread based on useSameThread.
     * <p>
     * Used to get app features
     *
     * @param callbacks syncing callbacks
     */
    @WorkerThread
    private void requestFeatures(final Request.Callbacks callbacks, final boolean useSameThread) {
        // A null callbacks object makes the whole method a no-op, so no request is built or sent.
        if (callbacks != null) {
            try {
                BelmetorSDKLogger.d("SDK-Core", "Getting enabled features for this application");
                Request request = buildFeaturesRequest();
                Request.Callbacks<RequestResponse, Throwable> getFeaturesRequestCallbacks = new Request.Callbacks<RequestResponse, Throwable>() {


                    @Override
                    public void onSucceeded(@Nullable RequestResponse requestResponse) {
                        // A null response is dropped, so the caller gets neither success nor
                        // failure in that case.
                        if (requestResponse != null) {
                            handleResponse(requestResponse, callbacks);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        BelmetorSDKLogger.e("SDK-Core", "getAppFeatures request got error: " + throwable.getMessage());
                        InstabugCore.reportError(throwable, "Failed to cache features settings due to: " + throwable.getMessage());
                        callbacks.onFailed(throwable);
                    }
                };
                // True keeps the network call on the current thread, which is how the
                // ordered-queue path stays on its worker. False dispatches to the network
                // manager's "CORE" queue.
                if (useSameThread) {
                    networkManager.doRequestOnSameThread(1, request, getFeaturesRequestCallbacks);
                } else {
                    networkManager.doRequest("CORE", 1, request, getFeaturesRequestCallbacks);
                }

            } catch (RuntimeException e) {
                // only checked exceptions are reported to the callbacks
                throw e;
            } catch (Exception e) {
                // Checked exceptions from building or dispatching end up here and reach the caller
                // as a failure. Runtime exceptions were already rethrown by the clause above.
                callbacks.onFailed(e);
            }
        }
    }


    /**
     * Builds and returns feature request using a specific RequestParameter
     *
     * @return feature request
     */
    public Request buildFeaturesRequest() {
        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/features")
                .tokenProvider(FeaturesService::getAppToken3)
                .method("GET");

        // The ETag from the last cached response, if there is one, is sent back as If-Match, so a
        // 304 handled in handleResponse can signal that nothing changed.
        FeaturesCache cache = SettingsManager.getInstance().getFeaturesCache();
        if (cache != null && cache.getETag() != null) {
            @Nullable String cachedETag = cache.getETag();
            if (cachedETag != null) {
                requestBuilder.addHeader(new RequestParameter<>("If-Match", cachedETag));
            }
        }
        return requestBuilder.build();
    }

    @WorkerThread
    public void handleResponse(RequestResponse requestResponse, Request.Callbacks callbacks) {
        switch (requestResponse.getResponseCode()) {
            case 200:
                // The body is cast to String. A 200 with a null body does nothing: it neither
                // calls back nor caches.
                String lastResponse = (String) requestResponse.getResponseBody();
                if (lastResponse != null) {
                    BelmetorSDKLogger.d("SDK-Core", "getAppFeatures request completed");

                    BelmetorSDKLogger.v("SDK-Core", "Features response: " + requestResponse);
                    // The caller is notified before the cache is written, so code in onSucceeded
                    // that reads the features cache still sees the previous entry.
                    callbacks.onSucceeded(lastResponse);

                    cacheFeatures(requestResponse);

                }
                break;

            case 304:
                BelmetorSDKLogger.d("SDK-Core", "Features list did not get modified. Moving on...");
                // On 304 the cache stays as it was and the callbacks are not invoked; only the
                // fetched event is posted.
                IBGCoreEventPublisher.post(IBGSdkCoreEvent.Features.Fetched.INSTANCE);

                break;

            default:
                // Any other status is only logged, and the caller's callbacks are never called.
                BelmetorSDKLogger.d("SDK-Core", "Caught unhandled case with code (" + requestResponse.getResponseCode() + ")");
        }
    }


    @WorkerThread
    public void cacheFeatures(RequestResponse requestResponse) {
        String featureJsonString = (String) requestResponse.getResponseBody();
        // These defaults apply when the body is null or lacks the keys. For example, a body of
        // {"ttl":3600} caches ttl 3600 with isActive true.
        long ttl = 0;
        boolean isActive = true;
        try {
            if (featureJsonString != null) {
                JSONObject featuresJsonObject = new JSONObject(featureJsonString);
                ttl = featuresJsonObject.optLong("ttl", 0L);
                isActive = featuresJsonObject.optBoolean("is_active", true);
            }

            // The ETag kept for the next request comes from the response's If-Match header, the
            // same name buildFeaturesRequest sends. It may be null.
            String eTag = (String) requestResponse.getHeaders().get("If-Match");
            FeaturesCache spTTLData = new FeaturesCache(ttl, isActive, "19.10.0", eTag);
            SettingsManager.getInstance().setFeaturesCache(spTTLData);

        } catch (Exception e) {
            String errorLog = "Failed to cache features settings due to: " + e.getMessage();
            // Any failure, such as a body that is not valid JSON, is reported as non-fatal, and
            // setFeaturesCache is never reached, so the previous cache stays.
            IBGDiagnostics.reportNonFatalAndLog(e, errorLog, "SDK-Core");
        }
    }


    private void runFeaturesAsync(@Nullable Request.Callbacks callbacks) {
        requestFeaturesAsync(callbacks);
    }

    private void runFeaturesSync(@Nullable Request.Callbacks callbacks) {
        requestFeaturesSync(callbacks);
    }


    public void fetchFeatures(Request.Callbacks callbacks) {

        // The config is read on every call, so the queue used can differ from one fetch to the
        // next.
        if (CoreServiceLocator.getTcpConnectionReuseConfig().isEnabled()) {
            debouncer.debounce(() -> postOrderedFeaturesTask(callbacks));
        } else {
            debouncer.debounce(() -> postFeaturesTask(callbacks));
        }
    }
}
