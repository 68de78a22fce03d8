package unnamed;

import ai.belmetor.bug.view.reporting.ReportingContainerActivity;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the bug report being composed, from the screen it was started on until the form sends it.
 */
public final class BugReportingSession {
    private static BugReportingSession instance;
    private volatile ReportRecord currentReport;

    public static synchronized BugReportingSession getInstance() {
        if (instance == null) {
            instance = new BugReportingSession();
        }
        return instance;
    }

    // Starts a new bug report from this activity and opens its form.
    public void attachActivity(Activity activity) {
        currentReport = new ReportRecord();
        activity.startActivity(new Intent(activity, ReportingContainerActivity.class)
                .putExtra(ReportingContainerActivity.EXTRA_REPORT_TYPE, ReportingContainerActivity.TYPE_BUG));
    }

    public ReportRecord getCurrentReport() {
        return currentReport;
    }

    // The form took the report over.
    public ReportRecord takeCurrentReport() {
        ReportRecord report = currentReport;
        currentReport = null;
        return report;
    }
}
