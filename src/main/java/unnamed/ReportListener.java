/*
 * Callback with one method that receives a Metadata2 report.
 */
package unnamed;

public interface ReportListener {
    void onReport(Metadata2 report);
}
