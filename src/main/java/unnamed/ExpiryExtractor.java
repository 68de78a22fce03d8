/*
 * Maps an outbox record to its retryAfter timestamp, which may be null when the record has no
 * backoff.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ExpiryExtractor extends Lambda implements Function1 {
    /**
     * The function holds no state, so one shared instance serves every take() call.
     */
    public static final ExpiryExtractor INSTANCE = new ExpiryExtractor();

    public ExpiryExtractor() {
        super(1);
    }

    public final Long getExpiry(OutboxRecord rec) {
        return rec.getRetryAfter();
    }

    @Override
    public Object invoke(Object rec) {
        return getExpiry((OutboxRecord) rec);
    }
}
