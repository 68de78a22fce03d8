/*
 * Sends a counted diagnostic event to IBGDiagnostics right away, but only when the feature flag,
 * the diagnostics config and the event's own payload check all allow it, and then logs a note.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;

public final class DiagnosticEventReporter implements DiagnosticEventListener {

    @Override
    public void logEvent(CountedKey countedKey) {
        // The checks stop at the first false one, so the payload is only invoked once both global
        // switches are on.
        if (!FeatureFlags.isEnabled() || !isDiagnosticsEnabled()
            || !(Boolean) countedKey.getPayload().invoke()) {

            return;
        }

        IBGDiagnostics.logEventImmediately(countedKey.getKey(), countedKey.getCount());
        Logger.log(String.format("SDK diagnostic event %s reported.", countedKey.toString()));
    }

    public final boolean isDiagnosticsEnabled() {
        return DiagnosticsConfig.getInstance().isEnabled();
    }
}
