/*
 * Decides whether a screenshot capture may go ahead for a given source and last-log timestamp, and
 * can be used as a generic predicate over CaptureInput values. The checks run in a fixed order. A
 * busy foreground always refuses. Sources 0 and 1 then always pass. A disabled replay passes
 * without debouncing. Otherwise the configured debouncing duration must have passed since the last
 * log.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations2;
import ai.belmetor.library.util.Predicate;

public final class CaptureEligibilityChecker implements Predicate {
    private final SessionReplayConfigurations2 configurations;

    /**
     * Immutable value pair whose equality and hashing use both fields; for example, source 2 with
     * lastLogTime 5 hashes to 2*31+5 = 67.
     */
    public static final class CaptureInput {
        private final int source;
        private final long lastLogTime;

        public CaptureInput(int source, long lastLogTime) {
            this.source = source;
            this.lastLogTime = lastLogTime;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CaptureInput)) {
                return false;
            }
            CaptureInput captureInput = (CaptureInput) obj;
            return this.source == captureInput.source && this.lastLogTime == captureInput.lastLogTime;
        }

        public final long getLastLogTime() {
            return this.lastLogTime;
        }

        public final int getSource() {
            return this.source;
        }

        @Override
        public int hashCode() {
            return (Integer.hashCode(this.source) * 31) + Long.hashCode(this.lastLogTime);
        }

        @Override
        public String toString() {
            int source = this.source;
            long lastLogTime = this.lastLogTime;
            return "Input(source=" + source + ", lastLogTime=" + lastLogTime + ")";
        }
    }

    public CaptureEligibilityChecker(SessionReplayConfigurations2 sessionReplayConfigurations) {
        this.configurations = sessionReplayConfigurations;
    }

    public boolean isCaptureAllowed(CaptureInput captureInput) {
        int source = captureInput.getSource();
        long lastLogTime = captureInput.getLastLogTime();
        if (InstabugCore.isForegroundBusy()) {
            return false;
        }
        if (source == 0 || source == 1) {
            return true;
        }
        if (!SessionReplayHelper.isEnabled(this.configurations)) {
            return true;
        }
        // The duration is added to a millisecond timestamp and compared with the wall clock: with
        // lastLogTime 10000 and a duration of 500, captures are refused until the clock reaches
        // 10500.
        return System.currentTimeMillis() >= lastLogTime + this.configurations.getDebouncingDuration2();
    }

    @Override
    public boolean invoke(Object o) {
        // Casts blindly, so any argument other than a CaptureInput throws ClassCastException.
        return isCaptureAllowed((CaptureInput) o);
    }
}
