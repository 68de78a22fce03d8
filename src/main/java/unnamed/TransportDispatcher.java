/*
 * Turns transport results for queued envelopes into Outbox mutations. onEvent dispatches on the
 * TransportEvent type: acknowledgements complete the envelope and may record a session key,
 * throttling applies a DropPolicy, timeouts retry until the RetryPolicy says stop, and rejections
 * drop with a logged status. Removals go through acknowledge, which picks fenced or plain removal
 * from the destination. Retry times are absolute, Clock2 time plus an offset, and the delayed
 * queue updates run inside runBestEffort, so an exception they throw is logged and reported
 * instead of propagated.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class TransportDispatcher implements TransportListener {
    public static final Companion Companion = new Companion(null);
    public final Outbox queue;
    /**
     * Per-type windows opened by applyDropPolicy, for RETRY without a key and for DROP_MANY.
     */
    public final DropWindowTracker retryBudget;
    public final RetryPolicy2 retryPolicy;
    public final LogSink2 logger;
    public final Diagnostics3 metrics;
    /**
     * Turns an acknowledgement header token into a session key; a null result is handled as a
     * failed extraction.
     */
    public final TokenExtractor tokenExtractor;
    public final Clock2 clock;

    // Default-arguments constructor: bit 0x20 of the mask substitutes a fresh TokenExtractor.
    public TransportDispatcher(Outbox queue, DropWindowTracker retryBudget, RetryPolicy2 retryPolicy, LogSink2 logger, Diagnostics3 metrics, TokenExtractor tokenExtractor, Clock2 clock, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bit 0x20 is read, so every other argument must be passed in explicitly.
        this(queue, retryBudget, retryPolicy, logger, metrics, (defaultsMask & 0x20) != 0 ? new TokenExtractor() : tokenExtractor, clock);
    }

    public TransportDispatcher(Outbox queue, DropWindowTracker retryBudget, RetryPolicy2 retryPolicy, LogSink2 logger, Diagnostics3 metrics, TokenExtractor tokenExtractor, Clock2 clock) {
        this.queue = queue;
        this.retryBudget = retryBudget;
        this.retryPolicy = retryPolicy;
        this.logger = logger;
        this.metrics = metrics;
        this.tokenExtractor = tokenExtractor;
        this.clock = clock;
    }

    @Override
    public void onEvent(Envelope2 envelope, TransportEvent result) {
        // Event subtypes not matched here fall through and leave the envelope in the queue
        // untouched.
        if (result instanceof TransportEvent.Acknowledged) {
            this.completeWithToken(envelope, ((TransportEvent.Acknowledged) result).getToken());
        } else if (result instanceof TransportEvent.Throttled) {
            this.applyDropPolicy(envelope, ((TransportEvent.Throttled) result).getSeconds(), ((TransportEvent.Throttled) result).getPolicy(), ((TransportEvent.Throttled) result).getToken());
        } else if (result instanceof TransportEvent.TimedOut) {
            this.scheduleRetry(envelope);
        } else if (result instanceof TransportEvent.Rejected) {
            this.dropNonRetryable(envelope, ((TransportEvent.Rejected) result).getStatusCode());
        }

    }

    /**
     * Converts a relative delay into an absolute time: with the clock at 10000 ms and an offset of
     * 3000, it returns 13000.
     */
    public final long offsetByClock(long offsetMillis) {
        return ClockMath.now(this.clock) + offsetMillis;
    }

    /**
     * Builds the label "id (type=name)" used in the drop and failure log messages.
     */
    public final String describe(EnvelopeMetadata $this$describe) {
        return String.valueOf($this$describe.getId()) + " (type=" + $this$describe.getType().getName() + ")";
    }

    /**
     * Fenced destinations go through QueueOps.removeFenced, others are removed by key. Success and
     * drop paths end here, apart from terminal destinations and failed token extraction, which
     * remove directly.
     */
    public final void acknowledge(Destination id) {
        if (id.isFenced()) {
            QueueOps.removeFenced(this.queue, id.getKey());
        } else {
            this.queue.remove(id.getKey());
        }

    }

    public final void acknowledgeEnvelope(Envelope2 envelope) {
        this.acknowledge(envelope.getMetadata().getId());
    }

    public final void dropNonRetryable(Envelope2 envelope, int status) {
        final EnvelopeMetadata meta = envelope.getMetadata();
        // 413 gets a warning and its own counter; any other status shares the info-level
        // transport_drop_4xx counter, whatever its value.
        if (status == 413) {
            LoggingExtensionsKt.warn(this.logger, "LCQ-Core", "transport", "Dropping " + String.valueOf(this.describe(meta)) + ": non-retryable 413");
            Diagnostics3.Companion.increment$default(this.metrics, "transport_drop_413", 0, 2, null);
        } else {
            LoggingExtensionsKt.info(this.logger, "LCQ-Core", "transport", "Dropping " + String.valueOf(this.describe(meta)) + ": non-retryable " + status);
            Diagnostics3.Companion.increment$default(this.metrics, "transport_drop_4xx", 0, 2, null);
        }
        // The envelope is removed whatever the status, so a rejection is never retried here.
        this.acknowledgeEnvelope(envelope);
    }

    public final void applyDropPolicy(Envelope2 envelope, final int seconds, DropPolicy dropPolicy, final String key) {
        EnvelopeMetadata metadata = envelope.getMetadata();
        switch(dropPolicy) {
            // DROP_ONE removes only this envelope and opens no budget window.
            case DROP_ONE:
                LoggingExtensionsKt.debug(this.logger, "LCQ-Core", "transport", "Dropping " + this.describe(metadata) + ": BE per-envelope drop (DROP_ONE policy)");
                this.acknowledge(metadata.getId());
                break;
            case RETRY:
                // A non-null key, which the operation label calls partial-429, updates the
                // envelope in place with a delay and the digest and opens no budget window.
                if (key != null) {
                    // seconds is used as given, unlike the keyless branch, so 0 gives a delay
                    // equal to the current time.
                    final long delay = this.offsetByClock((long)seconds * 1000L);

                    class DigestDelayTask extends Lambda implements Function0 {
                        public DigestDelayTask() {
                            super(0);
                        }

                        public final void run() {
                            // updateEnvelope gets the key, a metadata transform and a header
                            // transform; a non-null result is written back with replace, and null
                            // leaves the queue as it was.
                            EnvelopeMetadata updated = TransportDispatcher.accessQueue(TransportDispatcher.this).updateEnvelope(
                                    metadata.getId().getKey(),
                                    new DelayMessage(delay),
                                    new DigestMessage(key)
                            );
                            if (updated != null) {
                                TransportDispatcher.accessQueue(TransportDispatcher.this).replace(updated);
                            }
                        }

                        @Override
                        public Object invoke() {
                            this.run();
                            return Unit.INSTANCE;
                        }
                    }
                    this.runBestEffort(String.valueOf(metadata.getId()) + " partial-429 digest + delay",
                            new DigestDelayTask());
                } else {
                    // Floors the wait at one second: seconds 0 becomes 1, so both the window and
                    // the retry time sit 1000 ms ahead.
                    final int sec = MathUtil.coerceAtLeast(seconds, 1);
                    final long delay = this.offsetByClock((long)sec * 1000L);
                    // The window opens before the queue update, so it stays open even if
                    // scheduleRetryAt throws inside runBestEffort.
                    this.retryBudget.startWindow(metadata.getType(), sec, DropPolicy.RETRY);

                    class RetryTask extends Lambda implements Function0 {
                        public RetryTask() {
                            super(0);
                        }

                        public final void run() {
                            // delay is already absolute, taken from the clock when the policy was
                            // applied rather than inside the task.
                            QueueOps.scheduleRetryAt(TransportDispatcher.accessQueue(TransportDispatcher.this), metadata.getId().getKey(), delay);
                        }

                        @Override
                        public Object invoke() {
                            this.run();
                            return Unit.INSTANCE;
                        }
                    }
                    this.runBestEffort(String.valueOf(metadata.getId()) + " RETRY delay",
                            new RetryTask());
                }
                break;
            // DROP_MANY opens a window with the raw seconds, with no one-second floor, then
            // removes this envelope.
            case DROP_MANY:
                LoggingExtensionsKt.debug(this.logger, "LCQ-Core", "transport", "Dropping " + this.describe(metadata) + ": DROP_MANY window started (" + seconds + "s)");
                this.retryBudget.startWindow(metadata.getType(), seconds, DropPolicy.DROP_MANY);
                this.acknowledge(metadata.getId());
        }

    }

    public final void completeWithToken(Envelope2 envelope, String headerToken) {
        EnvelopeMetadata metadata = envelope.getMetadata();
        Destination id = metadata.getId();
        // Terminal destinations are removed by key at once, skipping the fenced check and any
        // token handling.
        if (id.isTerminal()) {
            this.queue.remove(id.getKey());
            return;
        }
        // With flag 1 set a session key is required; a null header token counts as a failed
        // extraction.
        if (Flags.Companion.hasFlag(metadata.getDependencyFlags(), 1)) {
            String sessionKey = headerToken != null ? this.tokenExtractor.extract(headerToken) : null;
            if (sessionKey == null) {
                LoggingExtensionsKt.warn(this.logger, "LCQ-Core", "transport", "Token extraction failed for " + this.describe(metadata) + "; dropping dependents");
                Diagnostics3.Companion.increment$default(this.metrics, "transport_token_extract_failed", 0, 2, null);
                ErrorReporter2.report(metrics, new IllegalStateException("token extraction failed; dropping dependents of " + this.describe(metadata)), "transport", "token-extract", 0);
                // On failure the fenced removal runs and the method returns, so the final
                // acknowledge is skipped.
                QueueOps.removeFenced(this.queue, id.getKey());
                return;
            }

            // The session key is recorded before the acknowledge below removes the envelope, so
            // this order must be kept.
            QueueOps.acknowledgeWithToken(this.queue, id.getKey(), sessionKey);
        }

        this.acknowledge(id);
    }

    /**
     * Invokes the mutation straight away and catches any Exception, logging it and reporting it
     * with the operation label; Errors are not caught. All three scheduling tasks run through
     * here, so one failed update does not abort event handling.
     */
    public final void runBestEffort(String operation, Function0 mutation) {
        try {
            mutation.invoke();
        } catch (Exception t) {
            LoggingExtensionsKt.error(this.logger, "LCQ-Core", "transport", "Queue mutation '" + operation + "' did not complete; scheduling state may be degraded", t);
            ErrorReporter2.report(metrics, t, "transport", "best-effort-" + operation, 0);
        }
    }

    public final void scheduleRetry(Envelope2 envelope) {
        EnvelopeMetadata metadata = envelope.getMetadata();
        int retryCount = metadata.getFailureRetryCount();
        // The decision uses the current failure retry count; when it allows a retry, the next
        // attempt is set at now plus nextDelay for that count.
        if (this.retryPolicy.shouldRetry(retryCount)) {
            final long delay = this.retryPolicy.nextDelay(retryCount);

            class RetryDelayTask extends Lambda implements Function0 {
                public RetryDelayTask() {
                    super(0);
                }

                public final void run() {
                    // Here the absolute time is computed inside the task, so an exception from
                    // Clock2 is also caught by runBestEffort.
                    QueueOps.scheduleRetry(TransportDispatcher.accessQueue(TransportDispatcher.this), metadata.getId().getKey(), TransportDispatcher.accessOffsetByClock(TransportDispatcher.this, delay));
                }

                @Override
                public Object invoke() {
                    this.run();
                    return Unit.INSTANCE;
                }
            }
            this.runBestEffort(String.valueOf(metadata.getId()) + " retry delay",
                    new RetryDelayTask());
        } else {
            // Exhausted retries are counted, reported as an error and then removed through
            // acknowledgeEnvelope.
            LoggingExtensionsKt.info(this.logger, "LCQ-Core", "transport", "Dropping " + this.describe(metadata) + ": max retries exhausted (failureRetryCount=" + metadata.getFailureRetryCount() + ")");
            Diagnostics3.Companion.increment$default(this.metrics, "transport_drop_exhausted", 0, 2, null);
            ErrorReporter2.report(metrics, new IllegalStateException("transport drop: max retries exhausted for " + this.describe(metadata)), "transport", "retry-exhausted", 0);
            this.acknowledgeEnvelope(envelope);
        }

    }

    /**
     * Static accessors the local task classes use to reach the queue and the clock offset.
     */
    public static final Outbox accessQueue(TransportDispatcher dispatcher) {
        return dispatcher.queue;
    }

    public static final long accessOffsetByClock(TransportDispatcher dispatcher, long delayMillis) {
        return dispatcher.offsetByClock(delayMillis);
    }

    /**
     * Companion holds no members; the marker constructor only delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
