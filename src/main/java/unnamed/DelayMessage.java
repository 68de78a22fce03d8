/*
 * A one-argument function object that maps an EnvelopeMetadata to the result of its
 * withLimitingRetry call with the stored delay; TransportDispatcher passes it to
 * Outbox.updateEnvelope.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DelayMessage extends Lambda implements Function1 {
    public final long delay;

    public EnvelopeMetadata applyDelay(EnvelopeMetadata $this$invoke) {
        return $this$invoke.withLimitingRetry(this.delay);
    }

    @Override
    public Object invoke(Object p1) {
        return this.applyDelay((EnvelopeMetadata)p1);
    }

    public DelayMessage(long delay) {
        super(1);
        this.delay = delay;
    }
}
