/*
 * Lists the default value of each session replay setting, paired with its string key and exposed
 * through one getter per pair on a single shared instance. The static initializer builds all the
 * pairs once, and they never change afterwards. The pairs are raw, so callers read the key with
 * getFirst and must cast getSecond to the type it was boxed as: Boolean, Integer, Float or String.
 */
package ai.belmetor.library.sessionreplay;

import kotlin.TuplesKt;
import kotlin.Pair;
public final class SessionReplayProperties {
    /**
     * The only instance, since the constructor is private; the getters are instance methods, so
     * access goes through INSTANCE.
     */
    public static final SessionReplayProperties INSTANCE = new SessionReplayProperties();
    /**
     * Typed as raw Pair, so neither the key type nor the default type is checked when read.
     */
    private static final Pair DEBOUNCING_DURATION;
    private static final Pair DUPLICATES_HAMMING_DISTANCE;
    private static final Pair SCREENSHOTS_COMPRESSION_HIGH;
    private static final Pair SCROLLING_TRIGGER;
    private static final Pair SESSION_LINK;
    private static final Pair SESSION_REPLAY_CALLBACK_ENABLED;
    private static final Pair SESSION_REPLAY_ENABLED;
    private static final Pair SESSION_REPLAY_INSTABUG_LOG;
    private static final Pair SESSION_REPLAY_INSTABUG_LOG_LIMIT;
    private static final Pair SESSION_REPLAY_MAX_LOGS;
    private static final Pair SESSION_REPLAY_MAX_SDK_MB;
    private static final Pair SESSION_REPLAY_MAX_SESSION_MB;
    private static final Pair SESSION_REPLAY_MAX_SESSION_SCREENSHOTS_MB;
    private static final Pair SESSION_REPLAY_MONITORING_AVAILABLE;
    private static final Pair SESSION_REPLAY_NETWORK;
    private static final Pair SESSION_REPLAY_NETWORK_LIMIT;
    private static final Pair SESSION_REPLAY_SAMPLING_RATE;
    private static final Pair SESSION_REPLAY_SCREENSHOTS;
    private static final Pair SESSION_REPLAY_SCREENSHOTS_COMPRESSION;
    private static final Pair SESSION_REPLAY_SCREENSHOTS_DHASH_ENABLED;
    private static final Pair SESSION_REPLAY_SCREENSHOTS_GRAY_SCALE;
    private static final Pair SESSION_REPLAY_SCREENSHOT_FREQUENCY;
    private static final Pair SESSION_REPLAY_SCREENSHOT_INTERACTION;
    private static final Pair SESSION_REPLAY_USER_STEPS;

    static {
        // One FALSE object serves the two settings that default to off: the enabled flag and the
        // scrolling trigger.
        Boolean bool = Boolean.FALSE;
        SESSION_REPLAY_ENABLED = TuplesKt.to("session_replay_enabled", bool);
        // TRUE is shared by every other boolean setting, so all the remaining feature switches
        // default to on.
        Boolean bool2 = Boolean.TRUE;
        SESSION_REPLAY_NETWORK = TuplesKt.to("session_replay_network", bool2);
        // Integer literals autobox to Integer here, so this limit, the sampling rate of 30 and the
        // Hamming distance of 2 must be read as Integer, not Long.
        SESSION_REPLAY_NETWORK_LIMIT = TuplesKt.to("session_replay_network_limit", 10240);
        SESSION_REPLAY_INSTABUG_LOG = TuplesKt.to("session_replay_instabug_log", bool2);
        // This single boxed 500 is the default for the log limit, the maximum log count and the
        // debouncing duration, so changing it changes all three.
        Integer defaultLimit = 500;
        SESSION_REPLAY_INSTABUG_LOG_LIMIT = TuplesKt.to("session_replay_instabug_log_limit", defaultLimit);
        SESSION_REPLAY_USER_STEPS = TuplesKt.to("session_replay_user_steps", bool2);
        SESSION_REPLAY_SCREENSHOTS = TuplesKt.to("session_replay_screenshots", bool2);
        // Size defaults are Float objects and narrow from 50.0 for the whole SDK to 15.0 per
        // session and 2.0 for a session's screenshots.
        SESSION_REPLAY_MAX_SDK_MB = TuplesKt.to("session_replay_max_sdk_mb", Float.valueOf(50.0f));
        SESSION_REPLAY_MAX_LOGS = TuplesKt.to("session_replay_max_logs", defaultLimit);
        SESSION_REPLAY_SAMPLING_RATE = TuplesKt.to("session_replay_sampling_rate", 30);
        SESSION_REPLAY_MAX_SESSION_MB = TuplesKt.to("session_replay_max_session_mb", Float.valueOf(15.0f));
        SESSION_REPLAY_MAX_SESSION_SCREENSHOTS_MB = TuplesKt.to("session_replay_max_session_screenshots_mb", Float.valueOf(2.0f));
        SESSION_REPLAY_MONITORING_AVAILABLE = TuplesKt.to("session_replay_monitoring_available", bool2);
        // The only String default, so getSecond here must be cast to String.
        SESSION_LINK = TuplesKt.to("sr_session_link", "broken_link");
        SESSION_REPLAY_CALLBACK_ENABLED = TuplesKt.to("session_replay_callback_enabled", bool2);
        // Compression defaults are Floats, with the high setting at 0.5, double the regular 0.25.
        SESSION_REPLAY_SCREENSHOTS_COMPRESSION = TuplesKt.to("session_replay_screenshots_compression", Float.valueOf(0.25f));
        SCREENSHOTS_COMPRESSION_HIGH = TuplesKt.to("screenshots_compression_high", Float.valueOf(0.5f));
        // If a configuration passes this value through, DuplicateFrameSanitizer drops a frame
        // whose hash differs from the previous one in at most 2 bits.
        DUPLICATES_HAMMING_DISTANCE = TuplesKt.to("duplicates_hamming_distance", 2);
        // If passed through as the debouncing duration, CaptureEligibilityChecker refuses captures
        // until 500 ms after the last log.
        DEBOUNCING_DURATION = TuplesKt.to("debouncing_duration", defaultLimit);
        SCROLLING_TRIGGER = TuplesKt.to("scrolling_trigger", bool);
        SESSION_REPLAY_SCREENSHOT_FREQUENCY = TuplesKt.to("session_replay_screenshot_frequency", bool2);
        SESSION_REPLAY_SCREENSHOT_INTERACTION = TuplesKt.to("session_replay_screenshot_interaction", bool2);
        SESSION_REPLAY_SCREENSHOTS_GRAY_SCALE = TuplesKt.to("session_replay_screenshots_gray_scale", bool2);
        // When this default is carried into the configuration, duplicate-frame hashing in the
        // sanitizer runs by default.
        SESSION_REPLAY_SCREENSHOTS_DHASH_ENABLED = TuplesKt.to("session_replay_screenshots_dhash_enabled", bool2);
    }

    private SessionReplayProperties() {
    }

    public final Pair getDEBOUNCING_DURATION() {
        return DEBOUNCING_DURATION;
    }

    public final Pair getDUPLICATES_HAMMING_DISTANCE() {
        return DUPLICATES_HAMMING_DISTANCE;
    }

    public final Pair getSCREENSHOTS_COMPRESSION_HIGH() {
        return SCREENSHOTS_COMPRESSION_HIGH;
    }

    public final Pair getSCROLLING_TRIGGER() {
        return SCROLLING_TRIGGER;
    }

    public final Pair getSESSION_LINK() {
        return SESSION_LINK;
    }

    public final Pair getSESSION_REPLAY_CALLBACK_ENABLED() {
        return SESSION_REPLAY_CALLBACK_ENABLED;
    }

    public final Pair getSESSION_REPLAY_ENABLED() {
        return SESSION_REPLAY_ENABLED;
    }

    public final Pair getSESSION_REPLAY_INSTABUG_LOG() {
        return SESSION_REPLAY_INSTABUG_LOG;
    }

    public final Pair getSESSION_REPLAY_INSTABUG_LOG_LIMIT() {
        return SESSION_REPLAY_INSTABUG_LOG_LIMIT;
    }

    public final Pair getSESSION_REPLAY_MAX_LOGS() {
        return SESSION_REPLAY_MAX_LOGS;
    }

    public final Pair getSESSION_REPLAY_MAX_SDK_MB() {
        return SESSION_REPLAY_MAX_SDK_MB;
    }

    public final Pair getSESSION_REPLAY_MAX_SESSION_MB() {
        return SESSION_REPLAY_MAX_SESSION_MB;
    }

    public final Pair getSESSION_REPLAY_MAX_SESSION_SCREENSHOTS_MB() {
        return SESSION_REPLAY_MAX_SESSION_SCREENSHOTS_MB;
    }

    public final Pair getSESSION_REPLAY_MONITORING_AVAILABLE() {
        return SESSION_REPLAY_MONITORING_AVAILABLE;
    }

    public final Pair getSESSION_REPLAY_NETWORK() {
        return SESSION_REPLAY_NETWORK;
    }

    public final Pair getSESSION_REPLAY_NETWORK_LIMIT() {
        return SESSION_REPLAY_NETWORK_LIMIT;
    }

    public final Pair getSESSION_REPLAY_SAMPLING_RATE() {
        return SESSION_REPLAY_SAMPLING_RATE;
    }

    public final Pair getSESSION_REPLAY_SCREENSHOTS() {
        return SESSION_REPLAY_SCREENSHOTS;
    }

    public final Pair getSESSION_REPLAY_SCREENSHOTS_COMPRESSION() {
        return SESSION_REPLAY_SCREENSHOTS_COMPRESSION;
    }

    public final Pair getSESSION_REPLAY_SCREENSHOTS_DHASH_ENABLED() {
        return SESSION_REPLAY_SCREENSHOTS_DHASH_ENABLED;
    }

    public final Pair getSESSION_REPLAY_SCREENSHOTS_GRAY_SCALE() {
        return SESSION_REPLAY_SCREENSHOTS_GRAY_SCALE;
    }

    public final Pair getSESSION_REPLAY_SCREENSHOT_FREQUENCY() {
        return SESSION_REPLAY_SCREENSHOT_FREQUENCY;
    }

    public final Pair getSESSION_REPLAY_SCREENSHOT_INTERACTION() {
        return SESSION_REPLAY_SCREENSHOT_INTERACTION;
    }

    public final Pair getSESSION_REPLAY_USER_STEPS() {
        return SESSION_REPLAY_USER_STEPS;
    }
}
