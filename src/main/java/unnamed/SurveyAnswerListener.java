/*
 * Notified with a question whose answer has changed.
 */
package unnamed;

public interface SurveyAnswerListener {
    void onAnswerChanged(SurveyQuestion question);
}
