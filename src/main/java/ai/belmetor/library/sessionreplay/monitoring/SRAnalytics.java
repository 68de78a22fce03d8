package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.internal.filestore.JsonSerializable;
import kotlin.Result;
import ai.belmetor.library.util.extenstions.JsonExtKt;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

/**
 * Session Replay monitoring analytics collected for a single session.
 *
 * @param sessionId The session ID.
 * @param ibgLogsCount The number of IBG logs.
 * @param networkLogsCount The number of network logs.
 * @param userStepsCount The number of user steps.
 * @param screenshotsMetadataCount The number of screenshots metadata entries.
 * @param screenshotsCount The number of screenshots.
 * @param samplingDrops The number of sampling drops.
 * @param sessionStorageViolationDrops The number of drops due to session storage violations.
 * @param screenshotsStorageViolationDrops The number of drops due to screenshots storage violations.
 * @param aggregateStorageViolation Whether the aggregate storage got violated.
 * @param errors Errors that got recorded.
 * @param isSdkSampled Whether the SDK got sampled or not.
 * @param screenshotQuality The quality of the screenshots captured.
 * @param capturingMode The mode of capturing applied.
 */
public final class SRAnalytics implements JsonSerializable {
    public static final Companion Companion = new Companion(null);
    private final String sessionId;
    private long ibgLogsCount = 0;
    private long networkLogsCount;
    private long userStepsCount;
    private long screenshotsMetadataCount;
    private long screenshotsCount;
    private long samplingDrops;
    private long sessionStorageViolationDrops;
    private long screenshotsStorageViolationDrops;

    public final void setSdkSampled(boolean isSdkSampled) {
        this.isSdkSampled = isSdkSampled;
    }

    /**
     * Returns the live set, not a copy. The Deserializer adds parsed errors straight into it.
     */
    public final Set getErrors() {

        return errors;
    }

    public final void setScreenshotsCount(long screenshotsCount) {
        this.screenshotsCount = screenshotsCount;
    }

    public final void setScreenshotsMetadataCount(long screenshotsMetadataCount) {
        this.screenshotsMetadataCount = screenshotsMetadataCount;
    }

    public final void setScreenshotsStorageViolationDrops(long screenshotsStorageViolationDrops) {
        this.screenshotsStorageViolationDrops = screenshotsStorageViolationDrops;
    }

    public final Integer getCapturingMode() {

        return capturingMode;
    }

    public final long getScreenshotsCount() {

        return screenshotsCount;
    }

    /**
     * Null is allowed. toJson leaves the key out when the value is null.
     */
    public final void setScreenshotQuality(Integer screenshotQuality) {
        this.screenshotQuality = screenshotQuality;

    }

    public final Integer getScreenshotQuality() {

        return screenshotQuality;
    }

    public final void setCapturingMode(Integer capturingMode) {
        this.capturingMode = capturingMode;
    }

    private boolean aggregateStorageViolation;
    /**
     * This set can be shared by several instances, because copy and copyWithDefaults pass the same
     * reference along.
     */
    private final Set errors;
    private boolean isSdkSampled;
    private Integer screenshotQuality;
    private Integer capturingMode;

    /**
     * Constructs an instance of SRAnalytics with specified session details.
     *
     * @param sessionId The session ID.
     * @param ibgLogsCount The number of IBG logs.
     * @param networkLogsCount The number of network logs.
     * @param userStepsCount The number of user steps.
     * @param screenshotsMetadataCount The number of screenshots metadata entries.
     * @param screenshotsCount The number of screenshots.
     * @param samplingDrops The number of sampling drops.
     * @param sessionStorageViolationDrops The number of drops due to session storage violations.
     * @param screenshotsStorageViolationDrops The number of drops due to screenshots storage
     *     violations.
     * @param aggregateStorageViolation Whether the aggregate storage got violated.
     * @param errors Errors that got recorded.
     * @param isSdkSampled Whether the SDK got sampled or not.
     * @param screenshotQuality The quality of the screenshots captured.
     * @param capturingMode The mode of capturing applied.
     */
    public SRAnalytics(
            String sessionId,
            long ibgLogsCount,
            long networkLogsCount,
            long userStepsCount,
            long screenshotsMetadataCount,
            long screenshotsCount,
            long samplingDrops,
            long sessionStorageViolationDrops,
            long screenshotsStorageViolationDrops,
            boolean aggregateStorageViolation,
            Set errors,
            boolean isSdkSampled,
            Integer screenshotQuality,
            Integer capturingMode) {

        this.sessionId = sessionId;
        this.ibgLogsCount = ibgLogsCount;
        this.networkLogsCount = networkLogsCount;
        this.userStepsCount = userStepsCount;
        this.screenshotsMetadataCount = screenshotsMetadataCount;
        this.screenshotsCount = screenshotsCount;
        this.samplingDrops = samplingDrops;
        this.sessionStorageViolationDrops = sessionStorageViolationDrops;
        this.screenshotsStorageViolationDrops = screenshotsStorageViolationDrops;
        this.aggregateStorageViolation = aggregateStorageViolation;
        // Stores the given set by reference, so later changes to it are visible here.
        this.errors = errors;
        this.isSdkSampled = isSdkSampled;
        this.screenshotQuality = screenshotQuality;
        this.capturingMode = capturingMode;
    }

    /**
     * Copies the SRAnalytics instance with the given values.
     *
     * @param sessionId The session ID.
     * @param ibgLogsCount The number of IBG logs.
     * @param networkLogsCount The number of network logs.
     * @param userStepsCount The number of user steps.
     * @param screenshotsMetadataCount The number of screenshots metadata entries.
     * @param screenshotsCount The number of screenshots.
     * @param samplingDrops The number of sampling drops.
     * @param sessionStorageViolationDrops The number of drops due to session storage violations.
     * @param screenshotsStorageViolationDrops The number of drops due to screenshots storage
     *     violations.
     * @param aggregateStorageViolation Whether the aggregate storage got violated.
     * @param errors Errors that got recorded.
     * @param isSdkSampled Whether the SDK got sampled or not.
     * @param screenshotQuality The quality of the screenshots captured.
     * @param capturingMode The mode of capturing applied.
     * @return A new instance of SRAnalytics with the specified values.
     */
    public SRAnalytics copy(
            String sessionId,
            long ibgLogsCount,
            long networkLogsCount,
            long userStepsCount,
            long screenshotsMetadataCount,
            long screenshotsCount,
            long samplingDrops,
            long sessionStorageViolationDrops,
            long screenshotsStorageViolationDrops,
            boolean aggregateStorageViolation,
            Set errors,
            boolean isSdkSampled,
            Integer screenshotQuality,
            Integer capturingMode) {

        // All arguments are used as given. The errors set is shared with the caller, not copied.
        return new SRAnalytics(
                sessionId,
                ibgLogsCount,
                networkLogsCount,
                userStepsCount,
                screenshotsMetadataCount,
                screenshotsCount,
                samplingDrops,
                sessionStorageViolationDrops,
                screenshotsStorageViolationDrops,
                aggregateStorageViolation,
                errors,
                isSdkSampled,
                screenshotQuality,
                capturingMode);
    }

    /**
     * Sets a new value for the ibgLogsCount.
     *
     * @param ibgLogsCount The new value of the ibgLogsCount.
     */
    public void setIbgLogsCount(long ibgLogsCount) {
        this.ibgLogsCount = ibgLogsCount;
    }

    /**
     * Returns the value of the aggregateStorageViolation.
     *
     * @return The value of the aggregateStorageViolation.
     */
    public boolean isAggregateStorageViolation() {
        return aggregateStorageViolation;
    }

    /**
     * Sets a new value for the aggregateStorageViolation.
     *
     * @param aggregateStorageViolation The new value of the aggregateStorageViolation.
     */
    public void setAggregateStorageViolation(boolean aggregateStorageViolation) {
        this.aggregateStorageViolation = aggregateStorageViolation;
    }

    /**
     * Constructs an instance of SRAnalytics, replacing every argument whose bit is set in the
     * mask with its default value.
     *
     * @param sessionId The session ID.
     * @param ibgLogsCount The number of IBG logs.
     * @param networkLogsCount The number of network logs.
     * @param userStepsCount The number of user steps.
     * @param screenshotsMetadataCount The number of screenshots metadata entries.
     * @param screenshotsCount The number of screenshots.
     * @param samplingDrops The number of sampling drops.
     * @param sessionStorageViolationDrops The number of drops due to session storage violations.
     * @param screenshotsStorageViolationDrops The number of drops due to screenshots storage
     *     violations.
     * @param aggregateStorageViolation Whether the aggregate storage got violated.
     * @param errors Errors that got recorded.
     * @param isSdkSampled Whether the SDK got sampled or not.
     * @param screenshotQuality The quality of the screenshots captured.
     * @param capturingMode The mode of capturing applied.
     * @param mask The bits of the arguments that take their default value.
     * @param defaultConstructorMarker Unused marker.
     */
    public SRAnalytics(
            String sessionId,
            long ibgLogsCount,
            long networkLogsCount,
            long userStepsCount,
            long screenshotsMetadataCount,
            long screenshotsCount,
            long samplingDrops,
            long sessionStorageViolationDrops,
            long screenshotsStorageViolationDrops,
            boolean aggregateStorageViolation,
            Set errors,
            boolean isSdkSampled,
            Integer screenshotQuality,
            Integer capturingMode,
            int mask,
            DefaultConstructorMarker defaultConstructorMarker) {

        // Bit values follow parameter order: 2 = ibgLogsCount, 4 = networkLogsCount, and so on up
        // to 8192 = capturingMode. A set bit replaces the argument with 0, false, null or a new
        // empty LinkedHashSet. Bit 1 would be sessionId, but it is ignored here and sessionId is
        // always passed through.
        this(
                sessionId,
                ((mask & 2) != 0 ? 0 : ibgLogsCount),
                (mask & 4) != 0 ? 0 : networkLogsCount,
                (mask & 8) != 0 ? 0 : userStepsCount,
                (mask & 16) != 0 ? 0 : screenshotsMetadataCount,
                (mask & 32) != 0 ? 0 : screenshotsCount,
                (mask & 64) != 0 ? 0 : samplingDrops,
                (mask & 128) != 0 ? 0 : sessionStorageViolationDrops,
                (mask & 256) == 0 ? screenshotsStorageViolationDrops : 0,
                (mask & 512) != 0 ? false : aggregateStorageViolation,
                (mask & 1024) != 0 ? new LinkedHashSet() : errors,
                (mask & 2048) == 0 ? isSdkSampled : false,
                (mask & 4096) != 0 ? null : screenshotQuality,
                (mask & 8192) != 0 ? null : capturingMode);
    }

    /**
     * The mask works the opposite way from the mask constructor. A set bit keeps the original's
     * value and a clear bit takes the argument. Bit 1 does apply to sessionId here, and additional
     * is never read. Example: mask 1025 (1 + 1024) keeps the original sessionId and errors and
     * takes every other field from the arguments.
     */
    public static SRAnalytics copyWithDefaults(
            SRAnalytics original,
            String sessionId,
            long ibgLogsCount,
            long networkLogsCount,
            long userStepsCount,
            long screenshotsMetadataCount,
            long screenshotsCount,
            long samplingDrops,
            long sessionStorageViolationDrops,
            long screenshotsStorageViolationDrops,
            boolean aggregateStorageViolation,
            Set errors,
            boolean isSdkSampled,
            Integer screenshotQuality,
            Integer capturingMode,
            int mask,
            Object additional) {
        String newSessionId = ((mask & 1) != 0 ? original.sessionId : sessionId);
        long newIbgLogsCount = ((mask & 2) != 0 ? original.ibgLogsCount : ibgLogsCount);
        long newNetworkLogsCount = ((mask & 4) != 0 ? original.networkLogsCount : networkLogsCount);
        long newUserStepsCount = ((mask & 8) != 0 ? original.userStepsCount : userStepsCount);
        long newScreenshotsMetadataCount = ((mask & 16) != 0 ? original.screenshotsMetadataCount : screenshotsMetadataCount);
        long newScreenshotsCount = ((mask & 32) != 0 ? original.screenshotsCount : screenshotsCount);
        long newSamplingDrops = ((mask & 64) != 0 ? original.samplingDrops : samplingDrops);
        long newSessionStorageViolationDrops =
                (((mask & 128) != 0) ? original.sessionStorageViolationDrops : sessionStorageViolationDrops);
        long newScreenshotsStorageViolationDrops =
                (((mask & 256) != 0)
                        ? original.screenshotsStorageViolationDrops
                        : screenshotsStorageViolationDrops);
        boolean newAggregateStorageViolation =
                (((mask & 512) != 0)
                        ? original.aggregateStorageViolation
                        : aggregateStorageViolation);
        // When bit 1024 is set, the copy shares the original's errors set rather than receiving a
        // new one.
        Set newErrors = (((mask & 1024) != 0) ? original.errors : errors);
        boolean newIsSdkSampled = (((mask & 2048) != 0) ? original.isSdkSampled : isSdkSampled);
        Integer newScreenshotQuality = (((mask & 4096) != 0) ? original.screenshotQuality : screenshotQuality);
        Integer newCapturingMode = (((mask & 8192) != 0) ? original.capturingMode : capturingMode);
        return original.copy(
                newSessionId,
                newIbgLogsCount,
                newNetworkLogsCount,
                newUserStepsCount,
                newScreenshotsMetadataCount,
                newScreenshotsCount,
                newSamplingDrops,
                newSessionStorageViolationDrops,
                newScreenshotsStorageViolationDrops,
                newAggregateStorageViolation,
                newErrors,
                newIsSdkSampled,
                newScreenshotQuality,
                newCapturingMode);
    }

    /**
     * Sets a new value for the networkLogsCount.
     *
     * @param networkLogsCount The new value of the networkLogsCount.
     */
    public void setNetworkLogsCount(long networkLogsCount) {
        this.networkLogsCount = networkLogsCount;
    }

    /**
     * Sets a new value for the samplingDrops.
     *
     * @param samplingDrops The new value of the samplingDrops.
     */
    public void setSamplingDrops(long samplingDrops) {
        this.samplingDrops = samplingDrops;
    }

    /**
     * Returns the value of the ibgLogsCount.
     *
     * @return The value of the ibgLogsCount.
     */
    public long getIbgLogsCount() {
        return ibgLogsCount;
    }

    /**
     * Returns the value of the networkLogsCount.
     *
     * @return The value of the networkLogsCount.
     */
    public long getNetworkLogsCount() {
        return networkLogsCount;
    }

    /**
     * Checks whether this SRAnalytics instance is equal to another object.
     *
     * @param o The object to compare with this instance.
     * @return True if the objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SRAnalytics)) return false;

        SRAnalytics analytics = (SRAnalytics) o;
        if (!Intrinsics.areEqual(sessionId, analytics.sessionId)) return false;
        if (ibgLogsCount != analytics.ibgLogsCount) return false;
        if (networkLogsCount != analytics.networkLogsCount) return false;
        if (userStepsCount != analytics.userStepsCount) return false;
        if (screenshotsMetadataCount != analytics.screenshotsMetadataCount) return false;
        if (screenshotsCount != analytics.screenshotsCount) return false;
        if (samplingDrops != analytics.samplingDrops) return false;
        if (sessionStorageViolationDrops != analytics.sessionStorageViolationDrops) return false;
        if (screenshotsStorageViolationDrops != analytics.screenshotsStorageViolationDrops)
            return false;
        if (aggregateStorageViolation != analytics.aggregateStorageViolation) return false;
        if (!Intrinsics.areEqual(errors, analytics.errors)) return false;
        if (isSdkSampled != analytics.isSdkSampled) return false;
        if (!Intrinsics.areEqual(screenshotQuality, analytics.screenshotQuality)) return false;
        return Intrinsics.areEqual(capturingMode, analytics.capturingMode);
    }

    /**
     * Returns the value of the samplingDrops.
     *
     * @return The value of the samplingDrops.
     */
    public long getSamplingDrops() {
        return samplingDrops;
    }

    /**
     * Sets a new value for the sessionStorageViolationDrops.
     *
     * @param sessionStorageViolationDrops The new value of the sessionStorageViolationDrops.
     */
    public void setSessionStorageViolationDrops(long sessionStorageViolationDrops) {
        this.sessionStorageViolationDrops = sessionStorageViolationDrops;
    }

    /**
     * Sets a new value for the userStepsCount.
     *
     * @param userStepsCount The new value of the userStepsCount.
     */
    public void setUserStepsCount(long userStepsCount) {
        this.userStepsCount = userStepsCount;
    }

    /**
     * Returns the hash code value for this SRAnalytics instance.
     *
     * @return The hash code value for this instance.
     */
    @Override
    public int hashCode() {
        // Expects sessionId and errors to be non-null, since both are dereferenced directly.
        int result = sessionId.hashCode();
        result = 31 * result + Long.hashCode(ibgLogsCount);
        result = 31 * result + Long.hashCode(networkLogsCount);
        result = 31 * result + Long.hashCode(userStepsCount);
        result = 31 * result + Long.hashCode(screenshotsMetadataCount);
        result = 31 * result + Long.hashCode(screenshotsCount);
        result = 31 * result + Long.hashCode(samplingDrops);
        result = 31 * result + Long.hashCode(sessionStorageViolationDrops);
        result = 31 * result + Long.hashCode(screenshotsStorageViolationDrops);
        result = 31 * result + (aggregateStorageViolation ? 1 : 0);
        result = 31 * result + errors.hashCode();
        result = 31 * result + (isSdkSampled ? 1 : 0);
        // A null screenshotQuality or capturingMode hashes as 0.
        result = 31 * result + (screenshotQuality == null ? 0 : screenshotQuality.hashCode());
        result = 31 * result + (capturingMode == null ? 0 : capturingMode.hashCode());
        return result;
    }

    /**
     * Returns the value of the screenshotsMetadataCount.
     *
     * @return The value of the screenshotsMetadataCount.
     */
    public long getScreenshotsMetadataCount() {
        return screenshotsMetadataCount;
    }

    /**
     * Returns the value of the screenshotsStorageViolationDrops.
     *
     * @return The value of the screenshotsStorageViolationDrops.
     */
    public long getScreenshotsStorageViolationDrops() {
        return screenshotsStorageViolationDrops;
    }

    /**
     * Returns the value of the sessionId.
     *
     * @return The value of the sessionId.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the value of the sessionStorageViolationDrops.
     *
     * @return The value of the sessionStorageViolationDrops.
     */
    public long getSessionStorageViolationDrops() {
        return sessionStorageViolationDrops;
    }

    /**
     * Returns the value of the userStepsCount.
     *
     * @return The value of the userStepsCount.
     */
    public long getUserStepsCount() {
        return userStepsCount;
    }

    /**
     * Returns the value of the isSDKSampled.
     *
     * @return The value of the isSDKSampled.
     */
    public boolean isSdkSampledValue() {
        return isSdkSampled;
    }

    /**
     * Serializes the SRAnalytics instance to a JSONObject.
     *
     * @return The JSONObject representation of this SRAnalytics instance, or null if serialization fails.
     */
    @Override
    public JSONObject toJson() {
        // Counts are written as JSON numbers under snake_case keys, and the Deserializer reads
        // those same keys back.
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("session_id", sessionId);
            jsonObject.put("ibg_logs_count", ibgLogsCount);
            jsonObject.put("network_logs_count", networkLogsCount);
            jsonObject.put("user_steps_count", userStepsCount);
            jsonObject.put("screenshots_metadata_count", screenshotsMetadataCount);
            jsonObject.put("screenshots_count", screenshotsCount);
            jsonObject.put("sampling_drops", samplingDrops);
            jsonObject.put("session_storage_violation_drops", sessionStorageViolationDrops);
            jsonObject.put("screenshots_storage_violation_drops", screenshotsStorageViolationDrops);
            jsonObject.put("aggregate_storage_violation", aggregateStorageViolation);
            jsonObject.put("errors", new JSONArray(errors));
            jsonObject.put("sdk_sampled", isSdkSampled);
            // JSONObject.put with a null value removes the key. A null quality or mode is
            // therefore absent from the output and stays null after fromJson.
            jsonObject.put("screenshot_quality", screenshotQuality);
            jsonObject.put("capturing_mode", capturingMode);
            result = jsonObject;
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            // Any throwable becomes a failure result, so the method returns null instead of
            // throwing.
            result = ResultKt.createFailure(throwable);
        }
        if (result instanceof Result.Failure) {
            result = null;
        }
        return (JSONObject) result;
    }

    /**
     * Returns the string representation of the SRAnalytics object.
     *
     * @return A string containing the properties of the SRAnalytics object, including session-related details and error information.
     */
    @Override
    public String toString() {
        return "SRAnalytics(sessionId="
                + sessionId
                + ", ibgLogsCount="
                + ibgLogsCount
                + ", networkLogsCount="
                + networkLogsCount
                + ", userStepsCount="
                + userStepsCount
                + ", screenshotsMetadataCount="
                + screenshotsMetadataCount
                + ", screenshotsCount="
                + screenshotsCount
                + ", samplingDrops="
                + samplingDrops
                + ", sessionStorageViolationDrops="
                + sessionStorageViolationDrops
                + ", screenshotsStorageViolationDrops="
                + screenshotsStorageViolationDrops
                + ", aggregateStorageViolation="
                + aggregateStorageViolation
                + ", errors="
                + errors
                + ", isSDKSampled="
                + isSdkSampled
                + ", screenshotQuality="
                + screenshotQuality
                + ", capturingMode="
                + capturingMode
                + ')';
    }

    /**
     * Stateless singleton that rebuilds SRAnalytics from the JSON written by toJson.
     */
    public static final class Deserializer {
        public static final Deserializer INSTANCE = new Deserializer();

        private Deserializer() {}

        public final SRAnalytics fromJson(JSONObject json) {
            Object sRAnalyticsSuccess;
            long optLong;
            boolean optBoolean;
            try {
                Result.Companion companion = Result.Companion;
                SRAnalytics srAnalytics = null;
                // session_id is required. Without it srAnalytics stays null, every later step is
                // skipped and the result is null.
                JSONObject jsonObject = json.has("session_id") ? json : null;
                if (jsonObject != null) {
                    String optString = jsonObject.optString("session_id");
                    if (optString != null) {
                        srAnalytics =
                                new SRAnalytics(
                                        optString, 0, 0, 0, 0, 0, 0, 0, 0, false, null, false, null,
                                        null, 16382, null);
                    }
                }
                JSONObject logsObject = json.has("ibg_logs_count") ? json : null;
                // A zero is skipped because the field already defaults to 0. optLong also yields 0
                // for a non-numeric value, so that value is skipped too. Every count below follows
                // this pattern.
                if (logsObject != null
                        && (optLong = logsObject.optLong("ibg_logs_count"))
                                != 0) {
                    if (srAnalytics != null) {
                        srAnalytics.setIbgLogsCount(optLong);
                    }
                }
                JSONObject networkLogsObject = json.has("network_logs_count") ? json : null;
                if (networkLogsObject != null
                        && (optLong = networkLogsObject.optLong("network_logs_count")) != 0) {
                    if (srAnalytics != null) {
                        srAnalytics.setNetworkLogsCount(optLong);
                    }
                }
                JSONObject userStepsObject = json.has("user_steps_count") ? json : null;
                if (userStepsObject != null
                        && (optLong = userStepsObject.optLong("user_steps_count")) != 0) {
                    if (srAnalytics != null) {
                        srAnalytics.setUserStepsCount(optLong);
                    }
                }
                JSONObject metadataCountObject =
                        json.has("screenshots_metadata_count") ? json : null;
                if (metadataCountObject != null
                        && (optLong = metadataCountObject.optLong("screenshots_metadata_count"))
                                != 0) {
                    if (srAnalytics != null) {
                        srAnalytics.setScreenshotsMetadataCount(optLong);
                    }
                }
                JSONObject countObject = json.has("screenshots_count") ? json : null;
                if (countObject != null
                        && (optLong = countObject.optLong("screenshots_count")) != 0) {
                    if (srAnalytics != null) {
                        srAnalytics.setScreenshotsCount(optLong);
                    }
                }
                JSONObject samplingDropsObject = json.has("sampling_drops") ? json : null;
                if (samplingDropsObject != null
                        && (optLong = samplingDropsObject.optLong("sampling_drops")) != 0) {
                    if (srAnalytics != null) {
                        srAnalytics.setSamplingDrops(optLong);
                    }
                }
                JSONObject storageViolationDropsObject =
                        json.has("session_storage_violation_drops") ? json : null;
                if (storageViolationDropsObject != null
                        && (optLong =
                                storageViolationDropsObject.optLong(
                                        "session_storage_violation_drops"))
                                != 0) {
                    if (srAnalytics != null) {
                        srAnalytics.setSessionStorageViolationDrops(optLong);
                    }
                }
                JSONObject screenshotsStorageViolationDropsObject =
                        json.has("screenshots_storage_violation_drops") ? json : null;
                if (screenshotsStorageViolationDropsObject != null
                        && (optLong =
                                screenshotsStorageViolationDropsObject.optLong(
                                        "screenshots_storage_violation_drops"))
                                != 0) {
                    if (srAnalytics != null) {
                        srAnalytics.setScreenshotsStorageViolationDrops(optLong);
                    }
                }
                JSONObject aggregateStorageViolationObject =
                        json.has("aggregate_storage_violation") ? json : null;
                // Only true is applied, because false equals the default. The sdk_sampled step
                // works the same way.
                if (aggregateStorageViolationObject != null
                        && (optBoolean =
                                aggregateStorageViolationObject.optBoolean(
                                        "aggregate_storage_violation"))
                                != false) {
                    if (srAnalytics != null) {
                        srAnalytics.setAggregateStorageViolation(optBoolean);
                    }
                }
                // A missing or non-array "errors" value leaves the set empty. Otherwise the parsed
                // strings are merged into the set created by the constructor.
                JSONArray jsonArray = json.optJSONArray("errors");
                if (jsonArray != null) {
                    Set mutableStringSet = JsonExtKt.toMutableStringSet(jsonArray);
                    if (mutableStringSet != null && srAnalytics != null) {
                        Set errors = srAnalytics.getErrors();
                        if (errors != null) {
                            errors.addAll(mutableStringSet);
                        }
                    }
                }
                JSONObject isSdkSampledObject = json.has("sdk_sampled") ? json : null;
                if (isSdkSampledObject != null
                        && (optBoolean =
                                        isSdkSampledObject.optBoolean(
                                                "sdk_sampled"))
                                != false) {
                    if (srAnalytics != null) {
                        srAnalytics.setSdkSampled(optBoolean);
                    }
                }
                JSONObject qualityObject = json.has("screenshot_quality") ? json : null;
                if (qualityObject != null) {
                    // When the key is present, optInt turns a non-numeric value into 0, so the
                    // field becomes 0 rather than null. An absent key leaves it null, and
                    // capturing_mode behaves the same.
                    int optInt = qualityObject.optInt("screenshot_quality");
                    if (srAnalytics != null) {
                        srAnalytics.setScreenshotQuality(optInt);
                    }
                }
                JSONObject capturingModeObject = json.has("capturing_mode") ? json : null;
                if (capturingModeObject != null) {
                    int optInt = capturingModeObject.optInt("capturing_mode");
                    if (srAnalytics != null) {
                        srAnalytics.setCapturingMode(optInt);
                    }
                }
                sRAnalyticsSuccess = srAnalytics;
            } catch (Throwable throwable) {
                Result.Companion companion = Result.Companion;
                sRAnalyticsSuccess = ResultKt.createFailure(throwable);
            }
            // Any throwable during parsing makes the method return null.
            if (sRAnalyticsSuccess instanceof Result.Failure) {
                sRAnalyticsSuccess = null;
            }
            return (SRAnalytics) sRAnalyticsSuccess;
        }
    }

    public static final class Companion {
        private Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
