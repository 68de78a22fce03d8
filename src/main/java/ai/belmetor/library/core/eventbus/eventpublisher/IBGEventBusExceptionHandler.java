/*
 * Contract for running a no-argument action under the implementation's failure handling.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

import kotlin.jvm.functions.Function0;

public interface IBGEventBusExceptionHandler {
    void runDefensive(Function0 producer);
}
