package ai.belmetor.library.util;

import kotlin.text.StringsKt;


/**
 * Singleton responsible for validating and sanitizing app variant strings provided by developers.
 * Ensures that app variant strings are non-empty and within acceptable length constraints.
 */
public final class AppVariantValidator {

    /**
     * The singleton instance of this validator.
     */
    public static final AppVariantValidator INSTANCE = new AppVariantValidator();

    /**
     * Private constructor to enforce the singleton pattern.
     */
    private AppVariantValidator() {
        // Singleton
    }

    /**
     * Validates the provided app variant string.
     *
     * @param appVariant The app variant string provided by the developer.
     * @return A sanitized app variant string, or null if the input is invalid.
     */
    public static final String validate(final String appVariant) {
        String appVariantToSet;

        // Null input, or input rejected by StringsKt.isBlank, is logged and mapped to null.
        if (appVariant != null && !StringsKt.isBlank(appVariant)) {
            String trimmedAppVariant = new StringBuilder(StringsKt.trim(appVariant).toString()).toString();
            // If StringsKt.trim leaves nothing, the same warning is logged and null returned.
            if (trimmedAppVariant.length() == 0) {
                BelmetorSDKLogger.w("BELMETOR-Core", "AppVariant string cannot be empty or null. Please provide a non-empty string.");
                return null;
            }

            final int maxAppVariantLength = 30;
            // Length counts UTF-16 chars: a 35-char value keeps its first 30 and logs a warning,
            // while exactly 30 passes unchanged.
            if (trimmedAppVariant.length() > maxAppVariantLength) {
                BelmetorSDKLogger.w("BELMETOR-Core", "AppVariant string exceeds the 30 character limit. Extra trailing characters will be trimmed.");
                appVariantToSet = trimmedAppVariant.substring(0, maxAppVariantLength);
            } else {
                appVariantToSet = trimmedAppVariant;
            }
        } else {
            BelmetorSDKLogger.w("BELMETOR-Core", "AppVariant string cannot be empty or null. Please provide a non-empty string.");
            appVariantToSet = null;
        }

        return appVariantToSet;
    }
}
