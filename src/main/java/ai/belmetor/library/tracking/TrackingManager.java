package ai.belmetor.library.tracking;

import ai.belmetor.library.logscollection.LogCollector;

/**
 * Lets components that collect logs (such as session replay) start and stop receiving the logs
 * tracked by the SDK.
 */
public interface TrackingManager {
    void register(LogCollector collector);

    void unregister(LogCollector collector);
}
