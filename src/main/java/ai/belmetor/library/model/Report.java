/*
 * Report declares only a nested listener that receives a created report.
 */
package ai.belmetor.library.model;

public class Report {

    public interface OnReportCreatedListener {
        void onReportCreated(Report report);
    }
}
