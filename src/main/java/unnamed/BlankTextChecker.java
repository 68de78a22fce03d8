/*
 * Decides whether an object, cast to String, holds any non-whitespace text, and reports every
 * negative answer through the stored logger. test hands the string to isNotBlank, which trims it,
 * computes the answer and calls reportResult before returning that answer.
 */
package unnamed;

import kotlin.text.StringsKt;

public final class BlankTextChecker implements ObjectPredicate {
    public final ErrorLogger2 callback;

    public BlankTextChecker(ErrorLogger2 callback) {
        callback.getClass();
        this.callback = callback;
    }

    public final void reportResult(boolean result) {
        // The conditional yields this only for a false result, so null or whitespace-only input
        // triggers a report and real text never does.
        if ((!result ? this : null) != null) {
            ErrorLoggers.report(this.callback);
        }
    }

    @Override
    public boolean test(Object obj) {
        // A non-String argument throws ClassCastException here; null passes the cast and counts as
        // blank.
        String str = (String) obj;
        return isNotBlank(str);
    }

    public boolean isNotBlank(String str) {
        boolean notBlank = false;
        if (str != null) {
            CharSequence trimmed = StringsKt.trim(str).toString();
            if (trimmed != null && trimmed.length() > 0) {
                notBlank = true;
            }
        }
        reportResult(notBlank);
        return notBlank;
    }
}
