/*
 * Holds session settings read from a remote config JSON and exposes them as a SessionState.
 * onConfigUpdated parses the "session" object into a SessionConfig, falling back field by field to
 * built-in defaults, and then publishes a new SessionState in the volatile currentConfig.
 * getConfig reads that field without locking. Updates are synchronized, so two snapshots cannot
 * interleave their parse and publish steps.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SessionConfigProvider implements ConfigProvider {
    @NotNull
    public static final Companion COMPANION = new Companion(null);
    /**
     * Last parsed config; it is written only inside the synchronized onConfigUpdated.
     */
    @NotNull
    public SessionConfig sessionConfig = SessionConfig.Companion.getDefault();
    /**
     * Volatile so that getConfig on any thread sees the newest state without taking the lock; it
     * is always replaced whole and never changed in place.
     */
    @NotNull
    public volatile SessionState currentConfig = SessionState.Companion.getDefault();

    /**
     * Immutable value class whose equality covers all six fields, so configs parsed from the same
     * JSON compare equal.
     */
    public static final class SessionConfig {
        @NotNull
        public static final Companion Companion = new Companion(null);
        /**
         * Shared defaults, used when "session" is absent and for each key missing from it or
         * rejected by the parser.
         */
        @NotNull
        public static final SessionConfig defaultConfig = new SessionConfig(true, 1800000000L, 2000000L, 20000000L, false, 100);
        public final boolean manualModeEnabled;
        public final long periodicDurationCaptureBgMicros;
        public final long periodicDurationCaptureMicros;
        public final int sessionFileCap;
        public final boolean stitchingEnabled;
        public final long stitchingTimeoutMicros;

        @NotNull
        public String toString() {
            return "BECeiling(stitchingEnabled=" + this.stitchingEnabled + ", stitchingTimeoutMicros=" + this.stitchingTimeoutMicros + ", periodicDurationCaptureMicros=" + this.periodicDurationCaptureMicros + ", periodicDurationCaptureBgMicros=" + this.periodicDurationCaptureBgMicros + ", manualModeEnabled=" + this.manualModeEnabled + ", sessionFileCap=" + this.sessionFileCap + ")";
        }

        /**
         * Combines the fields in declaration order with the usual 31 multiplier, counting booleans
         * as 1 or 0; it must stay in step with equals.
         */
        public int hashCode() {
            return (((((this.stitchingEnabled ? 1 : 0) * 31 + Long.hashCode(this.stitchingTimeoutMicros)) * 31 + Long.hashCode(this.periodicDurationCaptureMicros)) * 31 + Long.hashCode(this.periodicDurationCaptureBgMicros)) * 31 + (this.manualModeEnabled ? 1 : 0)) * 31 + Integer.hashCode(this.sessionFileCap);
        }

        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof SessionConfig)) {
                return false;
            }
            SessionConfig sessionConfig = (SessionConfig) other;
            // Field-by-field comparison of all six values.
            return this.stitchingEnabled == sessionConfig.stitchingEnabled && this.stitchingTimeoutMicros == sessionConfig.stitchingTimeoutMicros && this.periodicDurationCaptureMicros == sessionConfig.periodicDurationCaptureMicros && this.periodicDurationCaptureBgMicros == sessionConfig.periodicDurationCaptureBgMicros && this.manualModeEnabled == sessionConfig.manualModeEnabled && this.sessionFileCap == sessionConfig.sessionFileCap;
        }

        public SessionConfig(boolean stitchingEnabled, long stitchingTimeoutMicros, long periodicDurationCaptureMicros, long periodicDurationCaptureBgMicros, boolean manualModeEnabled, int sessionFileCap) {
            this.stitchingEnabled = stitchingEnabled;
            this.stitchingTimeoutMicros = stitchingTimeoutMicros;
            this.periodicDurationCaptureMicros = periodicDurationCaptureMicros;
            this.periodicDurationCaptureBgMicros = periodicDurationCaptureBgMicros;
            this.manualModeEnabled = manualModeEnabled;
            this.sessionFileCap = sessionFileCap;
        }

        @NotNull
        public static final SessionConfig getDefault() {
            return defaultConfig;
        }

        public final boolean isStitchingEnabled() {
            return this.stitchingEnabled;
        }

        public final long getStitchingTimeoutMicros() {
            return this.stitchingTimeoutMicros;
        }

        public final long getPeriodicDurationCaptureMicros() {
            return this.periodicDurationCaptureMicros;
        }

        public final long getPeriodicDurationCaptureBgMicros() {
            return this.periodicDurationCaptureBgMicros;
        }

        public final boolean isManualModeEnabled() {
            return this.manualModeEnabled;
        }

        public final int getSessionFileCap() {
            return this.sessionFileCap;
        }

        /**
         * Gives access to the shared default through an instance method.
         */
        public static final class Companion {
            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @NotNull
            public final SessionConfig getDefault() {
                return SessionConfig.getDefault();
            }

            public Companion() {
            }
        }
    }

    /**
     * Lock-free read; during an update it may still return the previous state.
     */
    @Override
    @NotNull
    public SessionState getConfig() {
        return this.currentConfig;
    }

    @Override
    public synchronized void onConfigUpdated(@NotNull ConfigSnapshot snapshot) {
        JSONObject json = snapshot.getJson();
        // Without a config payload the current session config is kept.
        if (json != null) {
            // JSON without a "session" object resets the settings to the defaults, because
            // parseSessionConfig(null) returns them.
            this.sessionConfig = parseSessionConfig(json.optJSONObject("session"));
        }
        // Rebuilt even when the snapshot had no JSON, in which case it carries the same values as
        // before.
        this.currentConfig = new SessionState(this.sessionConfig.isStitchingEnabled(), this.sessionConfig.getStitchingTimeoutMicros(), this.sessionConfig.getPeriodicDurationCaptureMicros(), this.sessionConfig.getPeriodicDurationCaptureBgMicros(), this.sessionConfig.isManualModeEnabled(), this.sessionConfig.getSessionFileCap());
    }

    /**
     * Builds a config from the "session" object; a null object gives the shared defaults.
     */
    public final SessionConfig parseSessionConfig(JSONObject json) {
        if (json == null) {
            return SessionConfig.Companion.getDefault();
        }
        SessionConfig sessionConfig = SessionConfig.Companion.getDefault();
        // Two fallback rules apply. The stitching timeout and the store limit replace zero or
        // negative values with the default, while the two capture durations keep zero and only
        // raise negatives to zero. For example, "session_store_limit": -5 gives 100, but
        // "periodic_duration_capture_mus": -5 gives 0. Boolean keys fall back when they are
        // missing or not boolean.
        return new SessionConfig(json.optBoolean("stitching_enabled", sessionConfig.isStitchingEnabled()), optPositiveLong(json, "stitching_timeout_mus", sessionConfig.getStitchingTimeoutMicros()), RangesKt.coerceAtLeast(json.optLong("periodic_duration_capture_mus", sessionConfig.getPeriodicDurationCaptureMicros()), 0L), RangesKt.coerceAtLeast(json.optLong("periodic_duration_capture_bg_mus", sessionConfig.getPeriodicDurationCaptureBgMicros()), 0L), json.optBoolean("control_session_manually", sessionConfig.isManualModeEnabled()), optPositiveInt(json, "session_store_limit", sessionConfig.getSessionFileCap()));
    }

    private final long optPositiveLong(JSONObject json, String key, long defaultValue) {
        long value = json.optLong(key, defaultValue);
        // For example, "stitching_timeout_mus": 0 is rejected and the default timeout is kept.
        return value <= 0 ? defaultValue : value;
    }

    private final int optPositiveInt(JSONObject json, String key, int defaultValue) {
        // optInt truncates decimals, so a value of 0.5 becomes 0 and is then replaced by the
        // default.
        int value = json.optInt(key, defaultValue);
        return value <= 0 ? defaultValue : value;
    }

    /**
     * Holds no state; its only instance is COMPANION.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }
    }
}
