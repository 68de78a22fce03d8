/*
 * Receives the survey when it is closed, skipped, or its rate-us step closes.
 */
package unnamed;

public interface SurveyCallback {
    void onSurveyClosed(Survey survey);

    void onSurveySkipped(Survey survey);

    void onRateUsClosed(Survey survey);
}
