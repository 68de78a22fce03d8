package unnamed;

/**
 * Applies the stored delay to metadata through withLimitingRetry, as one updateEnvelope step.
 */
public final class DelayMessage extends LambdaBase implements yt2 {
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
