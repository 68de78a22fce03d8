package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.configurations.SdkEnabledConfig;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.util.threading.PoolProviderExtKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class TimedSessionTask implements SessionDataProvider {
    private final SessionDataProvider task;
    private final SdkEnabledConfig configurations;
    private final PoolProvider poolProvider;
    private final long timeoutMs;

    public TimedSessionTask(SessionDataProvider sessionDataProvider, SdkEnabledConfig sdkEnabledConfig, PoolProvider poolProvider, long j, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 8 of i marks the timeout as omitted, which gives 2000 ms.
        this(sessionDataProvider, sdkEnabledConfig, poolProvider, (i & 8) != 0 ? 2000L : j);
    }

    public TimedSessionTask(SessionDataProvider sessionDataProvider, SdkEnabledConfig sdkEnabledConfig, PoolProvider poolProvider, long j) {
        sessionDataProvider.getClass();
        sdkEnabledConfig.getClass();
        poolProvider.getClass();
        this.task = sessionDataProvider;
        this.configurations = sdkEnabledConfig;
        this.poolProvider = poolProvider;
        this.timeoutMs = j;
    }

    /**
     * While the SDK is enabled, the task is scheduled timeoutMs later and not run now. Otherwise
     * it runs at once on the calling thread.
     */
    @Override
    public void evaluateSessions() {
        Object objA;
        PoolProvider poolProvider = this.poolProvider;
        if (!this.configurations.isSdkEnabled()) {
            poolProvider = null;
        }
        if (poolProvider != null) {
            long j = this.timeoutMs;
            SessionDataProvider sessionDataProvider = this.task;
            PoolProviderExtKt.executeDelayed(poolProvider, j, () -> {
                sessionDataProvider.evaluateSessions();
            });
            objA = Unit.INSTANCE;
            // The flag is cleared right after scheduling, so a second call made before it is set
            // again runs the task immediately.
            this.configurations.setSdkEnabled(false);
        } else {
            objA = null;
        }
        if (objA == null) {
            this.task.evaluateSessions();
        }
    }
}
