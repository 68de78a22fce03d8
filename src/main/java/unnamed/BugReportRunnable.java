/*
 * Runnable whose run calls BugReporting.h with a null argument.
 */
package unnamed;

import ai.belmetor.bug.BugReporting;
import ai.belmetor.library.apichecker.VoidRunnable;

public final class BugReportRunnable implements VoidRunnable {
    public BugReportRunnable(ReportContext context) {}

    @Override
    public final void run() {
        BugReporting.h(null);
    }
}
