/*
 * Grades whether a decoder's performance points cover a requested video size and frame rate: 0
 * means unknown or ignored, 1 not covered, 2 covered. On the first result of 1 in the process, it
 * probes the AVC decoders at 1280x720 and 60 fps to decide whether performance points can be
 * relied on. That decision is cached in a static field, and once it says to ignore them every
 * later query returns 0.
 */
package unnamed;

import android.media.MediaCodecInfo.VideoCapabilities;
import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint;
import android.os.Build;

import java.util.List;

/**
 * Checks whether a decoder's performance points cover a given video size and frame rate.
 */
public abstract class VideoPerformanceCheck {
    /**
     * Null means the probe has not run, true means performance points are ignored (level 0 from
     * then on), and false means they are used.
     */
    public static Boolean cachedCheckResult;

    public static Boolean getCachedCheckResult() {
        return cachedCheckResult;
    }

    public static Boolean setCachedCheckResult(Boolean cachedCheckResult) {
            VideoPerformanceCheck.cachedCheckResult = cachedCheckResult;
        return VideoPerformanceCheck.cachedCheckResult;
    }

    /**
     * Returns 0 if performance points are unavailable (including below API 29) or not trusted,
     * 1 if none of them covers the given size and frame rate, or 2 if one does.
     */
    public static int getVideoPerformanceLevel(VideoCapabilities videoCapabilities, int frameWidth, int frameHeight, double frameRate) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return 0;
        }
        if (cachedCheckResult != null && cachedCheckResult) {
            return 0;
        }
        return PerformancePointChecker.getPerformanceLevel(
                videoCapabilities, frameWidth, frameHeight, frameRate);
    }

    public abstract static class PerformancePointChecker {

        public static int getPerformanceLevel(
            VideoCapabilities videoCapabilities,
            int frameWidth,
            int frameHeight,
            double frameRate) {
            List<PerformancePoint> supportedPerformancePoints = videoCapabilities.getSupportedPerformancePoints();
            if (supportedPerformancePoints == null || supportedPerformancePoints.isEmpty()) {
                return 0;
            }
            PerformanceInitializer.initialize();
            int performanceLevel =
                matchPerformancePoint(
                        supportedPerformancePoints,
                        PerformancePointFactory.createPerformancePoint(
                            frameWidth, frameHeight, (int) frameRate));

            // Only a first result of 1 triggers the probe; a 2 is returned without probing.
            // Example: uncached, not covered, probe returns true: the cache becomes true and 0 is
            // returned.
            if (performanceLevel == 1
                && getCachedCheckResult() == null) {
                setCachedCheckResult(
                    isProbeNeeded());
                // Report 0 when the probe says the device's performance points are not trusted.
                if (getCachedCheckResult()) {
                    return 0;
                }
            }

            return performanceLevel;
        }

        /** Returns true when the AVC 720p60 probe says the performance points should be ignored. */
        public static boolean isProbeNeeded() {
            // On SDK 37 and above the points are always used.
            if (Build.VERSION.SDK_INT >= 37) {
                return false;
            }

            int probedPerformanceLevelIncludeSecure = probeAvcPerformanceLevel(true);
            // On 35 and 36 they are ignored only when the probe including secure decoders finds
            // 720p60 not covered. Below 35 they are also ignored when the probe excluding secure
            // decoders does not return 2.
            if (Build.VERSION.SDK_INT >= 35) {
                return probedPerformanceLevelIncludeSecure == 1;
            } else {
                int probedPerformanceLevelExcludeSecure = probeAvcPerformanceLevel(false);
                return probedPerformanceLevelExcludeSecure != 2
                    || probedPerformanceLevelIncludeSecure == 1;
            }
        }

        public static int probeAvcPerformanceLevel(boolean secure) {
            try {
                androidx.media3.common.Format videoFormat = new androidx.media3.common.Format.Builder().setSampleMimeType("video/avc").build();
                if (videoFormat.p == null) {
                    return 0;
                }
                // The first decoder in list order with capabilities and a non-empty point list
                // decides the result. Later decoders are not checked.
                List<DecoderInfoHolder> decoderInfos =
                        DecoderLookup.queryDecoders(
                        DecoderSelectors.DEFAULT, videoFormat, secure, false);
                for (int i = 0; i < decoderInfos.size(); i++) {
                    if (decoderInfos.get(i).capabilities == null) {
                        continue;
                    }
                    VideoCapabilities videoCapabilities = decoderInfos.get(i).capabilities.getVideoCapabilities();
                    if (videoCapabilities == null) {
                        continue;
                    }
                    List<PerformancePoint> supportedPerformancePoints = videoCapabilities.getSupportedPerformancePoints();
                    if (supportedPerformancePoints == null
                        || supportedPerformancePoints.isEmpty()) {
                        continue;
                    }
                    PerformanceInitializer.initialize();
                    return matchPerformancePoint(
                            supportedPerformancePoints,
                            PerformancePointFactory.createPerformancePoint(
                                1280, 720, 60));
                }
            } catch (DecoderLookup.c e) {
                // Falls through and returns 0.
            }
            // Reached when no decoder has usable points or the lookup throws, giving the same 0 as
            // having no data.
            return 0;
        }

        /**
         * Returns 2 if any point covers the test point, else 1. An empty list yields 1, but both
         * callers rule that case out first.
         */
        public static int matchPerformancePoint(
            List<PerformancePoint> performancePoints, PerformancePoint testPerformancePoint) {
            for (int i = 0; i < performancePoints.size(); i++) {
                if (performancePoints.get(i).covers(testPerformancePoint)) {
                    return 2;
                }
            }
            return 1;
        }
    }
}
