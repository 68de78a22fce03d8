package ai.belmetor.library.apmokhttplogger.model;

import unnamed.NetworkTransactionDelegate;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The field is kept typed as HttpRequestData so the two nano setters, which NetworkTransaction
 * lacks, can be forwarded.
 */
public final class HttpRequestDelegate extends NetworkTransactionDelegate implements HttpRequestData {
    private final HttpRequestData delegate;

    /**
     * Initializes a new instance that forwards to the given {@link HttpRequestData}.
     *
     * @param delegate the delegated {@link HttpRequestData} instance
     */
    public HttpRequestDelegate(HttpRequestData delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    // When bit 0 of the mask is set, a new HttpRequestMetrics is used as the delegate
    public HttpRequestDelegate(HttpRequestData delegate, int mask, DefaultConstructorMarker marker) {
        // Otherwise the given delegate is used unchanged. Other mask bits and the marker have no
        // effect.
        this((mask & 1) != 0 ? new HttpRequestMetrics() : delegate);
    }

    @Override
    public void setMaxNanos(long maxNanos) {
        delegate.setMaxNanos(maxNanos);
    }

    @Override
    public void setMinNanos(long minNanos) {
        delegate.setMinNanos(minNanos);
    }
}
