/*
 * Sends non-fatal errors to IBGDiagnostics with a prefixed single-line message, and opens trace
 * sections bound to the stored clock and log sink. trackCount checks its name for null and records
 * nothing.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import kotlin.text.StringsKt;

public final class DiagnosticsReporter implements Diagnostics3 {
    public final Clock2 session;
    public final LogSink2 tracker;

    public DiagnosticsReporter(Clock2 session, LogSink2 tracker) {
        session.getClass();
        tracker.getClass();
        this.session = session;
        this.tracker = tracker;
    }

    @Override // unnamed.Diagnostics3
    public void reportNonFatal(Throwable error, String context, int messageId) {
        error.getClass();
        IBGDiagnostics.reportNonFatal(error, buildMessage(context, error), messageId);
    }

    @Override // unnamed.Diagnostics3
    public TraceSection startTrace(String name) {
        name.getClass();
        return new DiagnosticTraceSection(name, session, tracker);
    }

    @Override // unnamed.Diagnostics3
    public void trackCount(String name, int count) {
        name.getClass();
    }

    public final String buildMessage(String context, Throwable error) {
        String message = error.getMessage();
        // The context and the error message are each dropped when null or blank per
        // StringChecks.isBlank, and whatever remains is joined with " | ".
        String raw = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{(context == null || StringChecks.isBlank(context)) ? null : context, (message == null || StringChecks.isBlank(message)) ? null : message}), " | ", null, null, 0, null, null, 62, null);
        // Example: context "upload" and message "timeout\r\nretry" give "phx:upload | timeout
        // retry", because carriage returns are removed and newlines become spaces; with both parts
        // dropped the result is just "phx:".
        String normalized = "phx:" + StringsKt.replace(StringsKt.replace(raw, "\r", "", false), "\n", " ", false);
        if (normalized.length() > 500) {
            // Longer results are cut to 499 characters plus an ellipsis, so the message never
            // exceeds 500 characters.
            return StringSlices.take(normalized, 499) + "…";
        }
        return normalized;
    }
}
