/*
 * Value object recording when a session event started: a nanosecond clock reading plus one
 * microsecond timestamp. That timestamp is stored in either the background or the foreground slot,
 * and the other slot holds -1. Companion.create chooses the slot by asking a ForegroundChecker, by
 * default the locator's session provider, whether the app is in background. isBackground and
 * getActiveMicroStartTime read the chosen slot back, and appendToMap writes only the filled slot
 * into a map.
 */
package ai.belmetor.library.model.v3Session;

import ai.belmetor.library.sessionV3.di.SessionServiceLocator;
import ai.belmetor.library.sessionV3.providers.ForegroundChecker;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StartTime {

    public static final Companion Companion = new Companion(null);

    private final long startNanoTime;
    /**
     * -1 here means no background start was recorded.
     */
    private final long backgroundMicroStartTime;
    private final long foregroundMicroStartTime;
    public final long getStartNanoTime() {
        return this.startNanoTime;
    }

    public final long getBackgroundMicroStartTime() {
        return this.backgroundMicroStartTime;
    }

    public final long getForegroundMicroStartTime() {
        return this.foregroundMicroStartTime;
    }

    /**
     * Each mask bit keeps one field from startTime instead of the passed value: bit 1 the nano
     * time, bit 2 the background time and bit 4 the foreground time. Example: mask 6 keeps both
     * micro times and takes only the new nano time. obj is not read.
     */
    public static StartTime copy$default(StartTime startTime, long startNanoTime, long backgroundMicroStartTime, long foregroundMicroStartTime, int mask, Object obj) {
        if ((mask & 1) != 0) {
            startNanoTime = startTime.startNanoTime;
        }
        if ((mask & 2) != 0) {
            backgroundMicroStartTime = startTime.backgroundMicroStartTime;
        }
        if ((mask & 4) != 0) {
            foregroundMicroStartTime = startTime.foregroundMicroStartTime;
        }
        return startTime.copy(startNanoTime, backgroundMicroStartTime, foregroundMicroStartTime);
    }

    public final StartTime copy(long startNanoTime, long backgroundMicroStartTime, long foregroundMicroStartTime) {
        return new StartTime(startNanoTime, backgroundMicroStartTime, foregroundMicroStartTime);
    }

    public StartTime(long startNanoTime, long backgroundMicroStartTime, long foregroundMicroStartTime) {
        this.startNanoTime = startNanoTime;
        this.backgroundMicroStartTime = backgroundMicroStartTime;
        this.foregroundMicroStartTime = foregroundMicroStartTime;
    }

    /**
     * Adds "fs" and "bs" only for slots that are not -1. A value from create fills one slot, so
     * normally a single key is added.
     */
    public Map appendToMap(Map map) {
        map.getClass();
        if (this.foregroundMicroStartTime != -1) {
            map.put("fs", Long.valueOf(this.foregroundMicroStartTime));
        }
        if (this.backgroundMicroStartTime != -1) {
            map.put("bs", Long.valueOf(this.backgroundMicroStartTime));
        }
        return map;
    }

    public final long getActiveMicroStartTime() {
        return isBackground() ? this.backgroundMicroStartTime : this.foregroundMicroStartTime;
    }

    /**
     * Decided only by the foreground slot: a value with both slots at -1 also reports background,
     * and getActiveMicroStartTime then returns -1.
     */
    public final boolean isBackground() {
        return this.foregroundMicroStartTime == -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StartTime)) {
            return false;
        }
        StartTime startTime = (StartTime) obj;
        if (this.startNanoTime != startTime.startNanoTime) {
            return false;
        }
        if (this.backgroundMicroStartTime != startTime.backgroundMicroStartTime) {
            return false;
        }
        return this.foregroundMicroStartTime == startTime.foregroundMicroStartTime;
    }

    @Override
    public int hashCode() {
        return (((Long.hashCode(this.startNanoTime) * 31) + Long.hashCode(this.backgroundMicroStartTime)) * 31) + Long.hashCode(this.foregroundMicroStartTime);
    }

    @Override
    public String toString() {
        return "StartTime(startNanoTime=" + this.startNanoTime + ", backgroundMicroStartTime=" + this.backgroundMicroStartTime + ", foregroundMicroStartTime=" + this.foregroundMicroStartTime + ")";
    }

    /**
     * Start time for the event, with the locator's session provider deciding foreground or
     * background.
     */
    public static StartTime create(SessionEvent event) {
        return Companion.create$default(Companion, event, null, 2, null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Bit 2 of i replaces the passed checker with SessionServiceLocator's session provider,
         * and other bits and obj are ignored. The static create passes 2, so it always uses the
         * locator's provider.
         */
        public static StartTime create$default(Companion companion, SessionEvent sessionEvent, ForegroundChecker foregroundChecker, int i, Object obj) {
            if ((i & 2) != 0) {
                foregroundChecker = SessionServiceLocator.INSTANCE.getSessionProvider();
            }
            return companion.create(sessionEvent, foregroundChecker);
        }

        private final StartTime createForeground(long startNanoTime, long microStartTime) {
            return new StartTime(startNanoTime, -1L, microStartTime);
        }

        private final StartTime createBackground(long startNanoTime, long microStartTime) {
            return new StartTime(startNanoTime, microStartTime, -1L);
        }

        /**
         * Example: an event with timestampMicros 5000 while isInBackground is true yields
         * background slot 5000 and foreground -1. isBackground is then true,
         * getActiveMicroStartTime is 5000 and appendToMap writes only "bs". Both arguments must be
         * non-null.
         */
        public final StartTime create(SessionEvent event, ForegroundChecker foregroundChecker) {
            event.getClass();
            foregroundChecker.getClass();
            long timestampMicros = event.getTimestampMicros();
            long nanoTime = event.getNanoTime();
            if (foregroundChecker.isInBackground()) {
                return StartTime.Companion.createBackground(nanoTime, timestampMicros);
            }
            return StartTime.Companion.createForeground(nanoTime, timestampMicros);
        }
    }
}
