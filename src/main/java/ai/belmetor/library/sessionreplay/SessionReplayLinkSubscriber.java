package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.OnSessionReplayLinkReady;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;

import java.util.concurrent.Future;

public interface SessionReplayLinkSubscriber extends Subscriber {
    void setLinkListener(OnSessionReplayLinkReady onSessionReplayLinkReady);

    void setLinkFuture(Future future);

    void clearLink();

    abstract class SubscriberDefaults {
        /**
         * Empty body; calling it changes nothing on the subscriber.
         */
        public static void setDefaults(SessionReplayLinkSubscriber sessionReplayLinkSubscriber) {
        }
    }
}
