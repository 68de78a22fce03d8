/*
 * Wraps another SessionEvaluator and decides whether its evaluation runs now or is delayed. A call
 * made while the SDK-enabled flag is set hands the evaluation to PoolProviderExtKt.executeDelayed
 * with timeoutMs and then clears the flag. Any call made while the flag is clear runs the
 * evaluation directly on the calling thread.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.configurations.SdkEnabledConfig;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.util.threading.PoolProviderExtKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class TimedSessionTask implements SessionEvaluator {
    private final SessionEvaluator task;
    private final SdkEnabledConfig configurations;
    private final PoolProvider poolProvider;
    private final long timeoutMs;

    public TimedSessionTask(SessionEvaluator evaluator, SdkEnabledConfig sdkEnabledConfig, PoolProvider poolProvider, long timeoutMs, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 8 of mask marks the timeout as omitted, which gives 2000 ms.
        this(evaluator, sdkEnabledConfig, poolProvider, (mask & 8) != 0 ? 2000L : timeoutMs);
    }

    public TimedSessionTask(SessionEvaluator evaluator, SdkEnabledConfig sdkEnabledConfig, PoolProvider poolProvider, long timeoutMs) {
        evaluator.getClass();
        sdkEnabledConfig.getClass();
        poolProvider.getClass();
        this.task = evaluator;
        this.configurations = sdkEnabledConfig;
        this.poolProvider = poolProvider;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void evaluateSessions() {
        Object scheduled;
        PoolProvider poolProvider = this.poolProvider;
        if (!this.configurations.isSdkEnabled()) {
            poolProvider = null;
        }
        if (poolProvider != null) {
            long timeoutMs = this.timeoutMs;
            SessionEvaluator evaluator = this.task;
            // Example: with the default 2000 ms and the flag set, the evaluator is handed over
            // with a 2000 ms delay and this method returns at once.
            PoolProviderExtKt.executeDelayed(poolProvider, timeoutMs, () -> {
                evaluator.evaluateSessions();
            });
            scheduled = Unit.INSTANCE;
            // Clearing the flag here makes the next call take the direct path below instead of
            // scheduling again.
            this.configurations.setSdkEnabled(false);
        } else {
            scheduled = null;
        }
        if (scheduled == null) {
            this.task.evaluateSessions();
        }
    }
}
