/*
 * Holds the string error codes used as keys in the screenshot error map; SOURCE retention keeps
 * the annotation out of class files while its constants stay usable.
 */
package ai.belmetor.library.screenshot.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.SOURCE)
public @interface ScreenshotsErrorCodes {
    /**
     * BR_ and CR_ codes come in pairs, and ProductAnalyticsCollector picks one of each pair by
     * proxy auth id.
     */
    String BR_REPRO_STEPS_DISABLED_SDK = "5881";
    String BR_RSA_DISABLED_BE = "5851";
    String BR_SCREENSHOTS_DISABLED_SDK = "5861";
    ErrorCodesCompanion Companion = ErrorCodesCompanion.INSTANCE;
    String CR_REPRO_STEPS_DISABLED_SDK = "5882";
    String CR_RSA_DISABLED_BE = "5852";
    String CR_SCREENSHOTS_DISABLED_SDK = "5862";
    String LOW_MEMORY = "582";
    String NO_STORAGE = "581";
    String REPRO_STEPS_DISABLED_BE = "587";
    String UNKNOWN_EXCEPTION = "583";

    final class ErrorCodesCompanion {
        static final ErrorCodesCompanion INSTANCE = new ErrorCodesCompanion();

        private ErrorCodesCompanion() {
        }
    }
}
