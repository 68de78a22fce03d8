/*
 * Event-bus subscriber for IBGSdkCoreEvent that also accepts an OnSessionReplayLinkReady listener
 * and a Future through setters.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.OnSessionReplayLinkReady;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;

import java.util.concurrent.Future;

public interface SessionReplayLinkSubscriber extends Subscriber<IBGSdkCoreEvent> {
    void setLinkListener(OnSessionReplayLinkReady onSessionReplayLinkReady);

    void setLinkFuture(Future future);

    /**
     * Does nothing unless the subscriber keeps a link.
     */
    default void clearLink() {
    }

    abstract class SubscriberDefaults {
        /**
         * Empty helper: calling it has no effect on the subscriber.
         */
        public static void setDefaults(SessionReplayLinkSubscriber sessionReplayLinkSubscriber) {
        }
    }
}
