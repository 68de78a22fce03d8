/*
 * Replaces any request or response body whose UTF-8 byte size exceeds the configured maximum with
 * the size-limit message from BodyTextConverter. sanitize handles each side on its own, changes
 * the builders in place and returns the same builder. Null builders and null bodies are left as
 * they are, and no exception is caught here.
 */
package ai.belmetor.library.networkinterception.sanitization;

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.delegate.validate.BodyTextConverter;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;
import ai.belmetor.library.sanitize.Sanitizer;
import kotlin.text.StringsKt;


public final class BodySizeSanitizer implements Sanitizer<NetworkLogModel.Builder> {
    private final IBGNetworkInterceptionConfigurationProvider configProvider;

    public BodySizeSanitizer(IBGNetworkInterceptionConfigurationProvider iBGNetworkInterceptionConfigurationProvider) {
        this.configProvider = iBGNetworkInterceptionConfigurationProvider;
    }

    /**
     * The limit is read from the config on each call, and a body exactly at the limit is kept.
     * Example with a limit of 10: "héllo" encodes to 6 bytes and is kept, while an 11-character
     * ASCII body is 11 bytes and is replaced.
     */
    private final String truncateBody(String body) {
        long v2MaxAllowedBodySizeBytes = this.configProvider.getV2MaxAllowedBodySizeBytes();
        if (StringsKt.encodeToByteArray(body).length > v2MaxAllowedBodySizeBytes) {
            // Nulling the body sends the next line to the size-limit message instead of the
            // original text.
            body = null;
        }
        return body == null ? BodyTextConverter.sizeLimitMessage(v2MaxAllowedBodySizeBytes) : body;
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel.Builder sanitize(NetworkLogModel.Builder builderSanitize) {
        NetworkLogRequestModel.Builder requestBuilder = builderSanitize.getRequestBuilder();
        if (requestBuilder != null) {
            String body = requestBuilder.getBody();
            requestBuilder.setBody(body != null ? truncateBody(body) : null);
        }
        NetworkLogResponseModel.Builder responseBuilder = builderSanitize.getResponseBuilder();
        if (responseBuilder != null) {
            String body2 = responseBuilder.getBody();
            responseBuilder.setBody(body2 != null ? truncateBody(body2) : null);
        }
        return builderSanitize;
    }
}
