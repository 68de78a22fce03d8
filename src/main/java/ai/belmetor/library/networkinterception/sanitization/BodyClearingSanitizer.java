/*
 * Strips the request and response bodies from a network log builder when the configuration says
 * bodies should not be captured. When capture is on, the builder passes through untouched.
 * sanitize reads the capture flag from the configuration provider on every call and checks whether
 * either side holds a body. Only then does it call clearBodies, which nulls both bodies in place.
 * Any exception in this path is wrapped as a kotlin Result failure and logged under
 * "BELMETOR-Core". The builder it was given is then returned, so the log is never dropped here.
 */
package ai.belmetor.library.networkinterception.sanitization;

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import kotlin.Result;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.util.BelmetorSDKLogger;

import kotlin.ResultKt;

public final class BodyClearingSanitizer implements Sanitizer<NetworkLogModel.Builder> {
    private final IBGNetworkInterceptionConfigurationProvider configProvider;

    public BodyClearingSanitizer(IBGNetworkInterceptionConfigurationProvider iBGNetworkInterceptionConfigurationProvider) {
        this.configProvider = iBGNetworkInterceptionConfigurationProvider;
    }

    /**
     * Sets both bodies to null in place, skipping a side whose builder is null, and returns the
     * same builder. It clears both sides even when only one of them had a body.
     */
    private final NetworkLogModel.Builder clearBodies(NetworkLogModel.Builder builder) {
        NetworkLogRequestModel.Builder requestBuilder = builder.getRequestBuilder();
        if (requestBuilder != null) {
            requestBuilder.setBody(null);
        }
        NetworkLogResponseModel.Builder responseBuilder = builder.getResponseBuilder();
        if (responseBuilder != null) {
            responseBuilder.setBody(null);
        }
        return builder;
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel.Builder sanitize(NetworkLogModel.Builder builderSanitize) {
        Object result;
        try {
            NetworkLogModel.Builder builder = builderSanitize;
            if (!this.configProvider.getShouldCaptureNetworkBodyLogs()) {
                NetworkLogRequestModel.Builder requestBuilder = builderSanitize.getRequestBuilder();
                // The request body is checked first. If it is non-null, the response check is
                // skipped, since clearBodies clears both sides anyway.
                if ((requestBuilder != null ? requestBuilder.getBody() : null) != null) {
                    builder = clearBodies(builderSanitize);
                } else {
                    NetworkLogResponseModel.Builder responseBuilder = builderSanitize.getResponseBuilder();
                    builder = builderSanitize;
                    if ((responseBuilder != null ? responseBuilder.getBody() : null) != null) {
                        builder = clearBodies(builderSanitize);
                    }
                }
            }
            result = builder;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // A Result.Failure holds the caught exception, and any other value is the successful
        // builder.
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error == null) {
            builderSanitize = (NetworkLogModel.Builder) result;
        } else {
            // A null exception message is logged as an empty string.
            String message = error.getMessage();
            BelmetorSDKLogger.e("BELMETOR-Core", message != null ? message : "", error);
        }
        return builderSanitize;
    }
}
