package ai.belmetor.library.tracking;

import ai.belmetor.library.logscollection.LogCollector;
import ai.belmetor.library.logscollection.LogsCollector;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Hands every tracked log to each registered collector, in arrival order, on its own executor.
 * A log tracked while no collector is registered is dropped.
 */
public final class Tracker implements TrackingManager, LogsCollector {

    private final Set<LogCollector> collectors;
    private final Executor executor;

    public Tracker(Set<LogCollector> collectors, Executor executor) {
        this.collectors = collectors;
        this.executor = executor;
    }

    /**
     * Bit 0x1 defaults collectors to an empty concurrent set, bit 0x2 defaults executor to a
     * single-thread executor, so logs keep their order.
     */
    public Tracker(Set<LogCollector> collectors, Executor executor, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new CopyOnWriteArraySet<>() : collectors,
                (mask & 2) != 0 ? PoolProvider.getSingleThreadExecutor("logs-tracker") : executor);
    }

    @Override
    public void register(LogCollector collector) {
        collectors.add(collector);
    }

    @Override
    public void unregister(LogCollector collector) {
        collectors.remove(collector);
    }

    @Override
    public void invoke(final Object log) {
        executor.execute(() -> {
            for (LogCollector collector : collectors) {
                try {
                    collector.invoke(log);
                } catch (Throwable throwable) {
                    BelmetorSDKLogger.e("BELMETOR-Core", "Error while collecting log " + log, throwable);
                }
            }
        });
    }
}
