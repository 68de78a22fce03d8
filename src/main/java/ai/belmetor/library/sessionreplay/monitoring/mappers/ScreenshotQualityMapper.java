/*
 * Passes a screenshot-quality state of 0, 1 or 2 through unchanged and maps null or any other
 * value to 0; the companion argument never affects the result.
 */
package ai.belmetor.library.sessionreplay.monitoring.mappers;

import ai.belmetor.library.sessionreplay.ScreenshotQuality;

public abstract class ScreenshotQualityMapper {
    public static final int mapScreenshotQuality(ScreenshotQuality.Companion screenshotQuality, Integer screenshotQualityState) {
        if (screenshotQualityState != null && screenshotQualityState == 0) {
            return 0;
        } else if (screenshotQualityState != null && screenshotQualityState == 1) {
            return 1;
        } else if (screenshotQualityState != null && screenshotQualityState == 2) {
            return 2;
        } else {
            return 0;
        }
    }
}
