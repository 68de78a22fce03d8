/*
 * Holds one screenshot's metadata, plus an optional bitmap, for session replay, and turns it into
 * the JSON written as a SCREENSHOT log entry. Instances come from ScreenshotLogBuilder. The
 * companion's fromActivity seeds the screen long name, the current time and the orientation. The
 * caller then sets the sequence number and any other fields, and build fills in defaults or
 * returns null when a required field is missing. copyFrom lets a caller derive a changed copy of
 * an existing log. The bitmap is the only mutable field, and clearScreenshot can drop it while the
 * metadata stays.
 */
package ai.belmetor.library.sessionreplay.model;

import kotlin.collections.CollectionsKt;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.TimeUtils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * ScreenshotLog is a data class for a screenshot log entity, which is used for constructing the
 * screenshot metadata json for session replay.
 *
 * <p>Note: if you add any further fields, remember to adjust the Builder setters.
 */
public final class ScreenshotLog implements SRLogEntry {
    private final boolean custom;
    private final String orientation;
    private final String screenName;
    private final String screenLongName;
    private final long timestamp;
    private final String logType;

    /**
     * Not final so that clearScreenshot can release it. getSrJsonRep never writes the bitmap, so
     * clearing it does not change the JSON.
     */
    private Bitmap screenshot;
    private final String screenshotIdentifier;
    private final boolean flagSecure;
    /**
     * `0` is reserved for the manually captured screenshot.
     */
    private final int sequenceNumber;

    /**
     * A sequence number of `0` marks a manually captured screenshot.
     */
    private boolean isManuallyCaptured() {
        return sequenceNumber == 0;
    }

    /**
     * Ignores the marker and delegates to the private constructor; build calls it with a null
     * marker.
     */
    public ScreenshotLog(
            Bitmap screenshot,
            String screenshotIdentifier,
            String screenName,
            String screenLongName,
            boolean flagSecure,
            String orientation,
            long timestamp,
            boolean custom,
            int sequenceNumber,
            DefaultConstructorMarker marker
    ) {
        this(screenshot, screenshotIdentifier, screenName, screenLongName, flagSecure, orientation, timestamp, custom, sequenceNumber);
    }

    private ScreenshotLog(
            Bitmap screenshot,
            String screenshotIdentifier,
            String screenName,
            String screenLongName,
            boolean flagSecure,
            String orientation,
            long timestamp,
            boolean custom,
            int sequenceNumber
    ) {
        this.screenshotIdentifier = screenshotIdentifier;
        this.screenName = screenName;
        this.screenLongName = screenLongName;
        this.flagSecure = flagSecure;
        this.orientation = orientation;
        this.timestamp = timestamp;
        this.custom = custom;
        this.sequenceNumber = sequenceNumber;
        this.screenshot = screenshot;
        // The same for every instance. SRLogTypes passes this name to the session configurations
        // to look up the numeric log type id.
        this.logType = "SCREENSHOT";
    }

    public final Bitmap getScreenshot() {
        return this.screenshot;
    }

    public final String getScreenshotIdentifier() {
        return this.screenshotIdentifier;
    }

    public final String getScreenLongName() {
        return this.screenLongName;
    }

    public final String getScreenName() {
        return this.screenName;
    }

    public final int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public final String getOrientation() {
        return this.orientation;
    }

    @Override
    public String getLogType() {
        return this.logType;
    }

    @Override
    public JSONObject getSrJsonRep() throws JSONException {
        // Only metadata and the identifier are written; the bitmap is not part of the JSON.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("timestamp", getTimestamp());
        jsonObj.put("log_type", getLogType());
        jsonObj.put("screenshot_identifier", this.screenshotIdentifier);
        jsonObj.put("screen_name", this.screenName);
        jsonObj.put("screen_long_name", this.screenLongName);
        jsonObj.put("orientation", this.orientation);
        jsonObj.put("is_flag_secure", this.flagSecure);
        JSONObject obj = jsonObj;
        // manually_captured is added only for sequence number 0, and then it is always true. Every
        // other log omits the key rather than writing false.
        JSONObject jsonObj1 = this.isManuallyCaptured() ? obj : null;
        if (jsonObj1 != null) {
            jsonObj.put("manually_captured", isManuallyCaptured());
        }

        return jsonObj;
    }

    public final boolean isCustom() {
        return this.custom;
    }

    public final boolean isFlagSecure() {
        return this.flagSecure;
    }

    /**
     * After this, getScreenshot returns null, and a builder copying this log through copyFrom
     * carries no bitmap.
     */
    public final void clearScreenshot() {
        this.screenshot = null;
    }

    public static final class ScreenshotLogBuilder {
        /**
         * Static holder whose fromActivity gives a builder already seeded from an activity.
         */
        public static final ScreenshotLogBuilderCompanion Companion = new ScreenshotLogBuilderCompanion(null);
        private Bitmap screenshot;
        private String screenshotIdentifier;
        private boolean flagSecure;
        private String screenLongName;
        private String screenName;
        private String orientation;
        private long timestamp;
        private boolean custom;
        /**
         * Boxed so that an unset value (null) can be told apart from the reserved value 0. isValid
         * rejects an unset sequence number.
         */
        private Integer sequenceNumber;

        public ScreenshotLogBuilder() {
        }

        public final ScreenshotLogBuilder setScreenshot(Bitmap screenshot) {
            this.screenshot = screenshot;
            return this;
        }

        public final ScreenshotLogBuilder setFlagSecure(boolean flagSecure) {
            this.flagSecure = flagSecure;
            return this;
        }

        public final ScreenshotLogBuilder setOrientation(String orientation) {
            // Throws NullPointerException at once on a null orientation; the other setters accept
            // null.
            orientation.getClass();
            this.orientation = orientation;
            return this;
        }

        public final ScreenshotLogBuilder setScreenLongName(String screenLongName) {
            this.screenLongName = screenLongName;
            return this;
        }

        public final ScreenshotLogBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final ScreenshotLogBuilder setCustom(boolean custom) {
            this.custom = custom;
            return this;
        }

        /**
         * `0` is reserved for the manually captured screenshot.
         */
        public final ScreenshotLogBuilder setSequenceNumber(int value) {
            this.sequenceNumber = value;
            return this;
        }

        /**
         * Copies the Bitmap reference, not its pixels, so the original and the rebuilt log share
         * one Bitmap object.
         */
        public final ScreenshotLogBuilder copyFrom(ScreenshotLog screenshotLog) {
            screenshotLog.getClass();
            this.screenshot = screenshotLog.getScreenshot();
            this.custom = screenshotLog.isCustom();
            this.timestamp = screenshotLog.getTimestamp();
            this.screenLongName = screenshotLog.getScreenLongName();
            this.orientation = screenshotLog.getOrientation();
            this.screenshotIdentifier = screenshotLog.getScreenshotIdentifier();
            this.screenName = screenshotLog.getScreenName();
            this.flagSecure = screenshotLog.isFlagSecure();
            this.sequenceNumber = screenshotLog.getSequenceNumber();
            return this;
        }

        private final boolean isValid() {
            // Required fields are the long name, the orientation, a nonzero timestamp and a set
            // sequence number; the identifier and screen name get defaults in build. A timestamp
            // of exactly 0 counts as unset.
            return this.screenLongName != null && this.orientation != null && this.timestamp != 0L && this.sequenceNumber != null;
        }

        public final ScreenshotLog build() {
            // An invalid builder yields null instead of throwing, so every caller of build must
            // check for null.
            ScreenshotLogBuilder obj = this.isValid() ? this : null;
            if (obj != null) {
                String identifier = this.screenshotIdentifier;
                String resolvedIdentifier;
                if (identifier == null) {
                    // The default identifier is derived from the timestamp: timestamp 12345 gives
                    // "sr_12345.webp". Two logs with the same timestamp therefore get the same
                    // identifier.
                    resolvedIdentifier = String.format("sr_%s.webp", Arrays.copyOf(new Object[]{this.timestamp}, 1));
                } else {
                    resolvedIdentifier = identifier;
                }

                String resolvedScreenName = this.screenName;
                String longName;
                // With no explicit screen name, the part after the last dot of the long name is
                // used, so "a.b.MainActivity" becomes "MainActivity". A long name with no dot is
                // used whole.
                if (resolvedScreenName == null) {
                    longName = this.screenLongName;
                    List nameParts;
                    String lastPart;
                    if (longName != null && (nameParts = StringsKt.split(longName, new String[]{"."}, false, 0)) != null && (lastPart = (String) CollectionsKt.lastOrNull(nameParts)) != null) {
                        resolvedScreenName = lastPart;
                    } else {
                        resolvedScreenName = "NA";
                    }
                }

                Bitmap bitmap = this.screenshot;
                longName = this.screenLongName;
                String resolvedLongName = longName;
                if (longName == null) {
                    resolvedLongName = "NA";
                }

                String orientationValue = this.orientation;
                // isValid has already guaranteed that the orientation is non-null here.
                orientationValue.getClass();
                long timestampValue = this.timestamp;
                boolean flagSecure = this.flagSecure;
                boolean custom = this.custom;
                Integer sequenceNumber = this.sequenceNumber;
                if (sequenceNumber != null) {
                    int number = (Integer) sequenceNumber;
                    return new ScreenshotLog(bitmap, resolvedIdentifier, resolvedScreenName, resolvedLongName, flagSecure, orientationValue, timestampValue, custom, number, (DefaultConstructorMarker) null);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        public static final class ScreenshotLogBuilderCompanion {
            private ScreenshotLogBuilderCompanion() {
            }

            public ScreenshotLogBuilderCompanion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Seeds a builder with the current view name from the core, the current time and the
             * orientation. The caller must still set a sequence number, or build returns null.
             */
            public final ScreenshotLogBuilder fromActivity(Activity activity) {
                activity.getClass();
                boolean portrait;
                String currentScreen = InstabugCore.getCurrentView();
                // Only ORIENTATION_LANDSCAPE maps to "landscape"; portrait, square and undefined
                // configurations all report "portrait".
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    portrait = false;
                } else {
                    portrait = true;
                }

                String orientation = portrait ? "portrait" : "landscape";
                ScreenshotLogBuilder screenLongName = new ScreenshotLogBuilder()
                        .setScreenLongName(currentScreen);
                long currentTimeMillis = TimeUtils.currentTimeMillis();
                return screenLongName.setTimestamp(currentTimeMillis)
                        .setOrientation(orientation);
            }
        }
    }
}
