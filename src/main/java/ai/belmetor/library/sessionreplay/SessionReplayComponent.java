/*
 * Declares the session-replay component as a LogCollector and exposes a singleton factory through
 * INSTANCE.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.logscollection.LogCollector;
import ai.belmetor.library.sessionreplay.di.SessionReplayDependencies;

public interface SessionReplayComponent extends LogCollector {
    SessionReplayComponentFactory INSTANCE = SessionReplayComponentFactory.INSTANCE;

    final class SessionReplayComponentFactory {
        static final SessionReplayComponentFactory INSTANCE = new SessionReplayComponentFactory();

        private SessionReplayComponentFactory() {
        }

        public final SessionLogAdapter create(SpanListener spanListener) {
            spanListener.getClass();
            // Each call wraps the listener in a new SessionLogAdapter.
            return new SessionLogAdapter(spanListener);
        }

        /**
         * Default-argument form: when bit 1 of i is set, the passed listener is ignored and
         * SessionReplayDependencies' log writer is used instead. obj is not read.
         */
        public static SessionLogAdapter create(SessionReplayComponentFactory sessionReplayComponentFactory, SpanListener spanListener, int i, Object obj) {
            if ((i & 1) != 0) {
                spanListener = SessionReplayDependencies.INSTANCE.getLogWriter();
            }
            return sessionReplayComponentFactory.create(spanListener);
        }
    }
}
