package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.model.ScreenshotLog;

/**
 * Which frames the duplicate detection may drop.
 */
final class DuplicateFrameRules {
    private DuplicateFrameRules() {
    }

    /**
     * Manually captured (sequence 0) and custom screenshots are always kept, so they are never
     * compared.
     */
    static boolean canDeduplicate(ScreenshotLog screenshotLog) {
        return !screenshotLog.isCustom() && screenshotLog.getSequenceNumber() != 0;
    }
}
