/*
 * Holds the checks a custom trace must pass through one shared instance. It validates time ranges,
 * gates trace starts on the caller and the settings, and trims names, attribute keys and values to
 * length limits. It also decides per name whether a trace is enabled, using
 * CustomTracesSettingsProvider. The name and key sanitizers signal rejection by returning null,
 * while values that are too long are cut short instead.
 */
package ai.belmetor.library.diagnostics.customtraces.utils;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.diagnostics.ReservedTraceNames;
import ai.belmetor.library.diagnostics.SdkCallerChecker;
import ai.belmetor.library.diagnostics.customtraces.settings.CustomTracesSettings;
import ai.belmetor.library.diagnostics.customtraces.settings.CustomTracesSettingsProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import unnamed.fk;
import kotlin.text.StringsKt;

public final class CustomTraceValidator {

    public static final CustomTraceValidator INSTANCE = new CustomTraceValidator();

    private CustomTraceValidator() {
    }

    public final boolean isValidTimeRange(long startTime, long endTime) {
        // A zero start or end time counts as unset and is invalid; equal times are valid, so (100,
        // 100) gives true and (100, 99) gives false.
        return (startTime == 0L) || (endTime == 0L) ? false : endTime >= startTime;
    }

    /**
     * Callers outside the SDK are refused first; after that, settings must exist and be enabled,
     * and Belmetor must be built and enabled.
     */
    public final boolean canStartTrace(StackTraceElement[] stackTrace) {
        if (!SdkCallerChecker.isSdkCall(stackTrace)) {
            BelmetorSDKLogger.w("BELMETOR-Core", "Please refrain from using BelmetorDiagnostics.startTrace as it's a private api");
            return false;
        }
        CustomTracesSettings settings = CustomTracesSettingsProvider.INSTANCE.getSettings();
        // This branch only logs; the decision is made below, where null settings also give false,
        // without a log.
        if (settings != null && !settings.isEnabled()) {
            BelmetorSDKLogger.p("BELMETOR-Core", "Can't start custom trace, feature is disabled");
        }
        CustomTracesSettings currentSettings = CustomTracesSettingsProvider.INSTANCE.getSettings();
        return (currentSettings != null ? currentSettings.isEnabled() : false) && Belmetor.isBuilt() && Belmetor.isEnabled();
    }

    public final String sanitizeName(String traceName) {
        // The empty check runs before trimming, so a name of only spaces passes it and trims to
        // "".
        String str = traceName.length() > 0 ? traceName : null;
        if (str == null) return null;

        traceName = StringsKt.trim(traceName).toString();
        // The limit applies after trimming: "  abc  " returns "abc", and a 31-character trimmed
        // name returns null.
        return traceName.length() > 30 ? null : traceName;
    }

    public final boolean isTraceEnabled(String traceName) {
        CustomTracesSettings customTraceSettings;
        // Names matched in the system list follow the system-traces setting, and names matched in
        // the internal list follow the internal-traces setting; missing settings disable both, and
        // any other name is always enabled.
        if (fk.M(ReservedTraceNames.INSTANCE.getSystemTraceNames(), traceName)) {
            customTraceSettings = CustomTracesSettingsProvider.INSTANCE.getSettings();
            return customTraceSettings != null && customTraceSettings.isSystemTracesEnabled();
        } else if (fk.M(ReservedTraceNames.INSTANCE.getInternalTraceNames(), traceName)) {
            customTraceSettings = CustomTracesSettingsProvider.INSTANCE.getSettings();
            return customTraceSettings != null && customTraceSettings.isInternalTracesEnabled();
        }
        return true;
    }

    public final String sanitizeKey(String key) {
        // Unlike names and values, keys get no empty check; a trimmed key over 60 characters is
        // rejected with null.
        key = StringsKt.trim(key).toString();
        return key.length() > 60 ? null : key;
    }

    public final String sanitizeValue(String value) {
        if (value == null || value.length() == 0) {
            value = null;
        }
        if (value == null) {
            return null;
        }

        value = StringsKt.trim(value).toString();
        // Long values are truncated, not rejected; a 200-character trimmed value keeps its first
        // 150 characters.
        if (value.length() > 150) {
            value = value.substring(0, 150);
        }
        return value;
    }
}
