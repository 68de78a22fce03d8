/*
 * Turns ANR reports and crash notifications into CrashReport objects. The exception name, message
 * and title come from the nested "error" object in each report's JSON, and the crash type is
 * turned into a display name. Both mapping methods catch any Throwable and rethrow it unchanged
 * through sneakyThrow, so malformed JSON surfaces as a JSONException without a throws clause.
 */
package unnamed;

import ai.belmetor.library.model.State;

import java.util.Map;

import org.json.JSONObject;

public final class ErrorEventMapper implements CrashReportMapper {

    @Override
    public CrashReport mapAnr(AnrReport anrReport) {
        try {
            String excName = null;
            String threadsJson = anrReport.getThreadsJson();
            if (threadsJson != null) {
                JSONObject errorObject = getErrorObject(new JSONObject(threadsJson));
                if (errorObject != null) {
                    excName = getExceptionName(errorObject);
                }
            }
            // optString yields an empty string when the "exception" key is missing, so this blank
            // check folds missing, empty and whitespace-only names into the default message below.
            if (excName == null || TextExtensions.isBlank(excName)) {
                excName = null;
            }
            if (excName == null) {
                excName = "Application Not Responding for at least 5000 ms.";
            }
            State appState = anrReport.getAppState();
            // Only an app status equal to "foreground" gives ANR; any other status, a null status
            // or a null app state gives BG_ANR.
            Crash.CrashType crashType = ValueEquality.areEqual(appState != null ? appState.getAppStatus() : null, "foreground")
                    ? Crash.CrashType.ANR : Crash.CrashType.BG_ANR;
            String title = anrReport.getTitle();
            String errorType = toErrorTypeName(crashType);
            State state = anrReport.getAppState();
            Map userAttributes = state != null ? ReproStateHelper.parseUserAttributes(state) : null;
            return new CrashReport(
                    title,
                    "ANRError",
                    errorType,
                    excName,
                    userAttributes,
                    ReportIdPredicate.test(anrReport.getTitle()));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public CrashReport mapCrash(Notifications notifications) {
        try {
            // The notification id, as text, fills the title slot of the report and is also the
            // string passed to ReportIdPredicate.
            String reportId = String.valueOf(notifications.getId());
            JSONObject errorObject = null;
            String errorJson = notifications.getErrorJson();
            if (errorJson != null) {
                errorObject = getErrorObject(new JSONObject(errorJson));
            }
            String errorMessage = null;
            if (errorObject != null) {
                errorMessage = getErrorMessage(errorObject);
            }
            String errorTitle = null;
            if (errorObject != null) {
                errorTitle = getErrorTitle(errorObject);
            }
            String errorType = toErrorTypeName(notifications.getType());
            State state = notifications.getAppState();
            // The title falls back to an empty string only when there is no error object at all,
            // and the message stays null in that case.
            return new CrashReport(
                    reportId,
                    errorTitle == null ? "" : errorTitle,
                    errorType,
                    errorMessage,
                    state != null ? ReproStateHelper.parseUserAttributes(state) : null,
                    ReportIdPredicate.test(reportId));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * NonFatalCrash maps to "Non-Fatal" and FatalCrash to "Crash"; every other constant uses its
     * enum name, so ANR becomes "ANR". A null crashType throws NullPointerException at the switch.
     */
    public final String toErrorTypeName(Crash.CrashType crashType) {
        switch (crashType) {
            case NonFatalCrash:
                return "Non-Fatal";
            case FatalCrash:
                return "Crash";
            default:
                return crashType.name();
        }
    }

    /**
     * These getters use org.json's opt methods, so a missing key gives null for the object and an
     * empty string for the text fields instead of throwing.
     */
    public final JSONObject getErrorObject(JSONObject json) {
        return json.optJSONObject("error");
    }

    public final String getExceptionName(JSONObject json) {
        return json.optString("exception");
    }

    public final String getErrorMessage(JSONObject json) {
        return json.optString("message");
    }

    public final String getErrorTitle(JSONObject json) {
        return json.optString("name");
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
