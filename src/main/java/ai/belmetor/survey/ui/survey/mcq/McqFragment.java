/*
 * Concrete, otherwise unchanged subclass that the abstract question fragment's factory
 * instantiates.
 */
package ai.belmetor.survey.ui.survey.mcq;

public class McqFragment extends McqSurveyFragment {
}
