/*
 * Names three survey button kinds; no behavior is attached here.
 */
package unnamed;

public enum SurveyButtonType {
    PRIMARY, SECONDARY, PARTIAL
}
