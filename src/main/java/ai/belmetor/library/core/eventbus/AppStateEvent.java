/*
 * The base type for app background and foreground events. Each event carries a monotonic
 * nanosecond time and a wall-clock millisecond timestamp, both captured when the event is built.
 */
package ai.belmetor.library.core.eventbus;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AppStateEvent {
    private final long timeNano;
    private final long timeStampMillis;

    /**
     * This is the only constructor that stores values; the public constructors reach it by
     * delegation.
     */
    private AppStateEvent(long timeNano, long timeStampMillis) {
        this.timeNano = timeNano;
        this.timeStampMillis = timeStampMillis;
    }

    /**
     * Bit 1 of mask replaces timeNano with System.nanoTime() and bit 2 replaces timeStampMillis with
     * System.currentTimeMillis(). For example, mask = 3 takes both.
     */
    public AppStateEvent(long timeNano, long timeStampMillis, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? System.nanoTime() : timeNano, (mask & 2) != 0 ? System.currentTimeMillis() : timeStampMillis, null);
    }

    public final long getTimeNano() {
        return this.timeNano;
    }

    public final long getTimeStampMillis() {
        return this.timeStampMillis;
    }

    /**
     * Passes both times through unchanged, unlike the masked overload above.
     */
    public AppStateEvent(long timeNano, long timeStampMillis, DefaultConstructorMarker defaultConstructorMarker) {
        this(timeNano, timeStampMillis);
    }

    public static final class BackgroundAppStateEvent extends AppStateEvent {
        public BackgroundAppStateEvent() {
            // Mask 3 ignores both 0L arguments, so the event records System.nanoTime() and
            // System.currentTimeMillis() at the moment it is constructed.
            super(0L, 0L, 3, null);
        }
    }

    public static final class ForegroundAppStateEvent extends AppStateEvent {
        public ForegroundAppStateEvent() {
            super(0L, 0L, 3, null);
        }
    }
}
