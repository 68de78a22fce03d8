/*
 * Turns an SRAnalytics snapshot into the compact JSON shown in the class comment, with short keys
 * for log counts, drop counts, errors, screenshot quality and capturing mode. The "dd" array holds
 * one flag for each kind of degradation that occurred. It is left out entirely when nothing
 * degraded.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.sessionreplay.CapturingMode;
import ai.belmetor.library.sessionreplay.ScreenshotQuality;
import ai.belmetor.library.sessionreplay.monitoring.mappers.CapturingModeMapper;
import ai.belmetor.library.sessionreplay.monitoring.mappers.ScreenshotQualityMapper;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Maps [SRAnalytics] to a JSON in the following format:
 * <pre>
 * {
 *     "dd": ["Sampling", "SessionSize", "DiskSize", "ScreenshotsSize", "SDKSampled"],
 *     "il": 0,
 *     "nl": 0,
 *     "ul": 0,
 *     "sml": 0,
 *     "t": 0,
 *     "st": 0,
 *     "s": 0,
 *     "ss": 0,
 *     "sss": 0,
 *     "e": ["error 1", "error 2"],
 *     "sq": mapped screenshot quality,
 *     "cm": mapped capturing mode
 * }
 * </pre>
 */
public final class MonitoringJsonMapper implements Mapper {
    @Override
    public Object map(Object from) {
        // Casts to SRAnalytics; any other input throws ClassCastException.
        return map((SRAnalytics) from);
    }

    public static final class MonitoringJsonMapperCompanion {
        private MonitoringJsonMapperCompanion() {
        }

        public MonitoringJsonMapperCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final MonitoringJsonMapper.MonitoringJsonMapperCompanion Companion = new MonitoringJsonMapper.MonitoringJsonMapperCompanion((DefaultConstructorMarker) null);

    /**
     * Flags are added in a fixed order, each only when its drop count is positive or its boolean
     * is true; a zero or negative count adds nothing. Example: sampling drops 2, session drops 0
     * and an aggregate violation give ["Sampling", "DiskSize"].
     */
    private final JSONArray buildDegradationFlags(SRAnalytics from) {
        JSONArray dd = new JSONArray();
        long samplingDrops = from.getSamplingDrops();
        Long samplingFlag = samplingDrops <= 0L ? null : samplingDrops;
        if (samplingFlag != null) {
            dd.put("Sampling");
        }

        long sessionDrops = from.getSessionStorageViolationDrops();
        Long sessionFlag = sessionDrops <= 0L ? null : sessionDrops;
        if (sessionFlag != null) {
            dd.put("SessionSize");
        }

        boolean aggregateViolation = from.isAggregateStorageViolation();
        Boolean diskFlag = !aggregateViolation ? null : aggregateViolation;
        if (diskFlag != null) {
            dd.put("DiskSize");
        }

        long screenshotsDrops = from.getScreenshotsStorageViolationDrops();
        Long screenshotsFlag = screenshotsDrops <= 0L ? null : screenshotsDrops;
        if (screenshotsFlag != null) {
            dd.put("ScreenshotsSize");
        }

        if ((from.isSdkSampledValue() ? dd : null) != null) {
            dd.put("SDKSampled");
        }

        return dd;
    }

    public JSONObject map(SRAnalytics from) {
        try {
            from.getClass();
            JSONObject sh = new JSONObject();
            JSONArray dd = this.buildDegradationFlags(from);
            // An empty array leaves the "dd" key out instead of writing [].
            JSONArray nonEmptyFlags = dd.length() == 0 ? null : dd;
            if (nonEmptyFlags != null) {
                sh.put("dd", dd);
            }

            sh.put("il", from.getIbgLogsCount());
            sh.put("nl", from.getNetworkLogsCount());
            sh.put("ul", from.getUserStepsCount());
            sh.put("sml", from.getScreenshotsMetadataCount());
            // "t" is the sum of the four log counts and does not include "st". For example, counts
            // 3, 1, 2 and 4 give 10.
            sh.put("t", from.getIbgLogsCount() + from.getNetworkLogsCount() + from.getUserStepsCount() + from.getScreenshotsMetadataCount());
            sh.put("st", from.getScreenshotsCount());
            sh.put("s", from.getSamplingDrops());
            sh.put("ss", from.getSessionStorageViolationDrops());
            sh.put("sss", from.getScreenshotsStorageViolationDrops());
            // "e" is always written, even when there are no errors.
            sh.put("e", new JSONArray(from.getErrors()));
            sh.put("sq", ScreenshotQualityMapper.mapScreenshotQuality(ScreenshotQuality.Companion, from.getScreenshotQuality()));
            sh.put("cm", CapturingModeMapper.mapCapturingMode(CapturingMode.Companion, from.getCapturingMode()));
            return sh;
        } catch (Throwable thrown) {
            // The JSONException that put can throw is checked. sneakyThrow rethrows it unchanged,
            // so neither map method has to declare it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
