/*
 * Turns a network response into a TransportEvent. A success carries the body, and rate limiting
 * carries a wait time, a drop policy and the raw rate-limited header. Server errors, 408 responses
 * and connection errors ask for a retry, and any other outcome becomes a Failure with the status
 * code.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class RetryPolicyResolver implements ResponseEvaluator {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public final int defaultRetryAfterSeconds;

    public RetryPolicyResolver(int defaultRetryAfterSeconds) {
        this.defaultRetryAfterSeconds = defaultRetryAfterSeconds;
    }

    @Override
    public TransportEvent evaluate(NetworkResponse response) {
        // The checks run in this order, so a response that matches more than one test gets the
        // event of the first test it matches.
        if (response.isSuccessful()) {
            return new TransportEvent.Success(response.getBody());
        }
        if (response.isRateLimited()) {
            int parseRetryAfter = parseRetryAfter(response);
            String headerValue = getHeaderValue(response, "IBG-RETRY-POLICY");
            DropPolicy policy;
            // A missing header, or a value DropPolicy.Companion.from does not recognise, falls
            // back to RETRY.
            if (headerValue == null || (policy = DropPolicy.Companion.from(headerValue)) == null) {
                policy = DropPolicy.RETRY;
            }
            return new TransportEvent.RateLimited(parseRetryAfter, policy, getHeaderValue(response, "IBG-RATE-LIMITED"));
        } else if (response.isServerError()) {
            return TransportEvent.Retry.INSTANCE;
        } else {
            if (response.getCode() == 408) {
                return TransportEvent.Retry.INSTANCE;
            }
            if (response.isConnectionError()) {
                return TransportEvent.Retry.INSTANCE;
            }
            return new TransportEvent.Failure(response.getCode());
        }
    }

    /**
     * Scans the headers in iteration order with a case-insensitive name match and returns the
     * value of the first match, or null if none matches.
     */
    public final String getHeaderValue(NetworkResponse response, String name) {
        Object obj;
        Iterator it = response.getHeaders().entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            Map.Entry<String, String> entry = (Map.Entry) obj;
            if (StringsKt.equals(entry.getKey(), name, true)) {
                break;
            }
        }
        Map.Entry<String, String> entry2 = (Map.Entry) obj;
        if (entry2 != null) {
            return entry2.getValue();
        }
        return null;
    }

    /**
     * Example: " 120 " gives 120, "100000" is capped at 86400 seconds (one day), and "-5", "abc"
     * or a missing header give defaultRetryAfterSeconds.
     */
    public final int parseRetryAfter(NetworkResponse response) {
        String headerValue = getHeaderValue(response, "RETRY-AFTER");
        if (headerValue != null) {
            Integer seconds = StringNumberConversions.toIntOrNull(TextExtensions.trim(headerValue).toString());
            if (!(seconds != null && seconds.intValue() >= 0)) {
                seconds = null;
            }
            if (seconds != null) {
                return MathUtil.coerceAtMost(seconds, 86400);
            }
        }
        return this.defaultRetryAfterSeconds;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
