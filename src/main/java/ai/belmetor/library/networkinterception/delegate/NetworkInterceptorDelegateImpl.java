/*
 * Decides for each request or response whether its body should be captured. If it should, the
 * object holding the body is wrapped with an extractor so the body is copied as it is read. A
 * validator checks the headers and content length, and also the MIME type for responses. Header
 * processing goes straight to the log invalidator. Both consume methods return null whenever
 * nothing is wrapped, so callers must keep using the original object in that case.
 */
package ai.belmetor.library.networkinterception.delegate;

import kotlin.Pair;
import ai.belmetor.library.networkinterception.delegate.extract.Extractor;
import ai.belmetor.library.networkinterception.delegate.validate.BodyValidator;
import ai.belmetor.library.networkinterception.invalidate.NetworkLogInvalidator;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class NetworkInterceptorDelegateImpl implements NetworkInterceptorDelegate {
    
    private final NetworkLogInvalidator invalidator;
    private final BodyValidator requestValidator;
    private final BodyValidator responseValidator;
    private final Extractor requestExtractor;
    private final Extractor responseExtractor;

    public NetworkInterceptorDelegateImpl(NetworkLogInvalidator invalidator, BodyValidator requestValidator, BodyValidator responseValidator, Extractor requestExtractor, Extractor responseExtractor) {
        this.invalidator = invalidator;
        this.requestValidator = requestValidator;
        this.responseValidator = responseValidator;
        this.requestExtractor = requestExtractor;
        this.responseExtractor = responseExtractor;
    }

    @Override
    public Object consumeRequestBody(Map headers, long contentLength, Function0 extractObject, Function2 onConsumed) {
        // A missing extractor or validator turns capture off for this direction: null is returned
        // before the validator or the body supplier runs.
        Extractor extractor = this.requestExtractor;
        if (extractor == null) {
            return null;
        }
        BodyValidator bodyValidator = this.requestValidator;
        if (bodyValidator == null) {
            return null;
        }
        // Requests pass null as the MIME type, so only the headers and the length decide this
        // check.
        Pair validationResult = bodyValidator.validate(headers, contentLength, null);
        if (validationResult == null) {
            return null;
        }
        boolean isValid = (Boolean) validationResult.getFirst();
        String message = (String) validationResult.getSecond();
        if (isValid) {
            // The body object is fetched only after validation passes, and onConsumed is passed on
            // to the extractor.
            return extractor.extractStream(extractObject.invoke(), onConsumed);
        } else if (message != null) {
            onConsumed.invoke(message, null);
        }
        return null;
    }

    @Override
    public Object consumeResponseBody(Map headers, long contentLength, Function0 extractObject, Function2 onConsumed, String mimeType) {
        Extractor extractor = this.responseExtractor;
        if (extractor == null) {
            return null;
        }
        BodyValidator bodyValidator = this.responseValidator;
        if (bodyValidator == null) {
            return null;
        }
        Pair validationResult = bodyValidator.validate(headers, contentLength, mimeType);
        if (validationResult == null) {
            return null;
        }
        boolean isValid = (Boolean) validationResult.getFirst();
        String message = (String) validationResult.getSecond();
        if (isValid) {
            return extractor.extractStream(extractObject.invoke(), onConsumed);
        } else if (message != null) {
            onConsumed.invoke(message, null);
        }
        return null;
    }

    @Override
    public Map invalidateRequestHeaders(Map headers, NetworkLogModel.Builder builder) {
        return this.invalidator.intercept(headers, builder);
    }
}
