package ai.belmetor.library.core.eventbus;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AppStateEvent {
    /**
     * Monotonic nanoTime value, suited to measuring intervals within one process run, unlike the
     * wall-clock millis below.
     */
    private final long timeNano;
    private final long timeStampMillis;

    private AppStateEvent(long j, long j2) {
        this.timeNano = j;
        this.timeStampMillis = j2;
    }

    /**
     * Bit 1 of i replaces j with System.nanoTime() and bit 2 replaces j2 with
     * System.currentTimeMillis(). For example, i = 3 takes both.
     */
    public AppStateEvent(long j, long j2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? System.nanoTime() : j, (i & 2) != 0 ? System.currentTimeMillis() : j2, null);
    }

    public final long getTimeNano() {
        return this.timeNano;
    }

    public final long getTimeStampMillis() {
        return this.timeStampMillis;
    }

    public AppStateEvent(long j, long j2, DefaultConstructorMarker defaultConstructorMarker) {
        this(j, j2);
    }

    public static final class BackgroundAppStateEvent extends AppStateEvent {
        public BackgroundAppStateEvent() {
            // Mask 3 ignores both 0L arguments, so the event is stamped with its creation time.
            super(0L, 0L, 3, null);
        }
    }

    public static final class ForegroundAppStateEvent extends AppStateEvent {
        public ForegroundAppStateEvent() {
            super(0L, 0L, 3, null);
        }
    }
}
