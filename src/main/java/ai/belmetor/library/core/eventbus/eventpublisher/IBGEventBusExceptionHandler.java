package ai.belmetor.library.core.eventbus.eventpublisher;

import unnamed.Producer;

/**
 * Runs a producer and contains the failures it raises.
 */
public interface IBGEventBusExceptionHandler {
    void runDefensive(Producer producer);
}
