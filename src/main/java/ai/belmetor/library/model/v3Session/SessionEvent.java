/*
 * Closed set of session lifecycle events, Start, Stop, End and RatingDialogReady, each carrying a
 * microsecond timestamp and a nanoTime. Every subclass constructor passes mask 3 to the base
 * class, so both times are sampled from TimeUtils when the event is created and the 0L arguments
 * are ignored. IBGSession uses the timestamp to measure duration and to time the rating-dialog
 * decision, and it checks End's crashed flag. toString names the event kind.
 */
package ai.belmetor.library.model.v3Session;

import androidx.annotation.NonNull;

import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogData;
import ai.belmetor.library.util.TimeUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Unreachable;

public abstract class SessionEvent {

    /**
     * Carries the rating dialog data with the event; the dialog is required to be non-null.
     */
    public static final class RatingDialogReady extends SessionEvent {

        @NonNull
        private final RatingDialogData dialog;

        public RatingDialogReady(@NonNull RatingDialogData dialog) {
            super(0L, 0L, 3, null);
            this.dialog = dialog;
        }

        @NonNull
        public final RatingDialogData getDialog() {
            return this.dialog;
        }

    }

    public static final class Stop extends SessionEvent {

        public Stop() {
            super(0L, 0L, 3, null);
        }

    }

    public static final class End extends SessionEvent {

        /**
         * IBGSession.generateId uses this flag: a crashed End keeps the session's current
         * rating-dialog value instead of asking the rating mode controller.
         */
        private final boolean crashed;

        private final boolean userInitiated;

        public End(boolean crashed, boolean userInitiated) {
            super(0L, 0L, 3, null);
            this.crashed = crashed;
            this.userInitiated = userInitiated;
        }

        // $FF: synthetic method
        public End(boolean crashed, boolean userInitiated, int mask, DefaultConstructorMarker marker) {
            // Bit 1 defaults crashed to false and bit 2 defaults userInitiated to false.
            this((mask & 1) != 0 ? false : crashed, (mask & 2) != 0 ? false : userInitiated);
        }

        public End() {
            // Mask 3 sets both bits, so a plain End is neither crashed nor user initiated.
            this(false, false, 3, null);
        }

        public final boolean isUserInitiated() {
            return this.userInitiated;
        }

        public final boolean isCrashed() {
            return this.crashed;
        }

    }

    public static final class Start extends SessionEvent {

        private final boolean crashed;

        private final boolean userInitiated;

        public Start(boolean crashed, boolean userInitiated) {
            super(0L, 0L, 3, null);
            this.crashed = crashed;
            this.userInitiated = userInitiated;
        }

        // $FF: synthetic method
        public Start(boolean crashed, boolean userInitiated, int mask, DefaultConstructorMarker marker) {
            // Same defaulting as End: bit 1 for crashed, bit 2 for userInitiated, each falling
            // back to false.
            this((mask & 1) != 0 ? false : crashed, (mask & 2) != 0 ? false : userInitiated);
        }

        public Start() {
            this(false, false, 3, null);
        }

        public final boolean isCrashed() {
            return this.crashed;
        }

        public final boolean isUserInitiated() {
            return this.userInitiated;
        }

    }

    /**
     * Sampled at construction through the default mask; IBGSession subtracts the active start time
     * from it and divides it by 1000 for the rating controller.
     */
    private final long timestampMicros;

    private final long nanoTime;

    public final long getNanoTime() {
        return this.nanoTime;
    }

    public final long getTimestampMicros() {
        return this.timestampMicros;
    }

    private SessionEvent(long timestampMicros, long nanoTime) {
        this.timestampMicros = timestampMicros;
        this.nanoTime = nanoTime;
    }

    // $FF: synthetic method
    public SessionEvent(long timestampMicros, long nanoTime, DefaultConstructorMarker marker) {
        this(timestampMicros, nanoTime);
    }

    // $FF: synthetic method
    public SessionEvent(long timestampMicros, long nanoTime, int mask, DefaultConstructorMarker marker) {
        // Bit 1 samples the current microsecond timestamp and bit 2 samples nanoTime, both from
        // TimeUtils.
        this((mask & 1) != 0 ? TimeUtils.currentTimeStampMicroSeconds() : timestampMicros,
                (mask & 2) != 0 ? TimeUtils.nanoTime() : nanoTime, null);
    }

    @NonNull
    @Override
    public String toString() {
        // The checks run in a fixed order. RatingDialogReady prints as "RatingDialogDataReady"
        // rather than by its class name.
        if (this instanceof End) {
            return "End";
        } else {
            if (this instanceof Start) {
                return "Start";
            } else if (this instanceof Stop) {
                return "Stop";
            } else if (this instanceof RatingDialogReady) {
                return "RatingDialogDataReady";
            } else {
                // Any subclass other than the four listed reaches this call, and null is returned
                // only if it comes back.
                Unreachable.fail();
                return null;
            }
        }
    }
}
