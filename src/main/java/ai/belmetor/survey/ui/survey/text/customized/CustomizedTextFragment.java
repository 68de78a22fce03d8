/*
 * Free-text question variant that routes closing to the host activity: the factory builds it like
 * the base text factory, a close click reports the survey as closed, and close either clears the
 * answer and reports closed or reports skipped, depending on a configuration flag.
 */
package ai.belmetor.survey.ui.survey.text.customized;

import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.ui.survey.text.BaseTextFragment;

import android.os.Bundle;

import unnamed.ConfigUtils;
import unnamed.Survey;
import unnamed.SurveyCallback;
import unnamed.SurveyAnswerListener;
import unnamed.SurveyQuestion;

public class CustomizedTextFragment extends BaseTextFragment {

    /**
     * Creates a new instance of {@link CustomizedTextFragment}
     *
     * @param shouldChangeContainerHeight whether the container height should be changed
     * @param surveyQuestion              the question
     * @param listener                    the survey answering listener.
     * @param isSkipRtlRotation           whether the rtl rotation is skipped
     * @return an instance of {@link CustomizedTextFragment}
     */
    public static CustomizedTextFragment newInstance2(boolean shouldChangeContainerHeight, SurveyQuestion surveyQuestion,
                                                      SurveyAnswerListener listener, boolean isSkipRtlRotation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", surveyQuestion);
        bundle.putBoolean("should_change_container_height", shouldChangeContainerHeight);
        bundle.putBoolean("skip_rtl_rotation", isSkipRtlRotation);

        // Same argument keys as the base factory; only the created class differs.
        CustomizedTextFragment textFragment = new CustomizedTextFragment();
        textFragment.setArguments(bundle);
        textFragment.setListener(listener);
        return textFragment;
    }

    @Override
    public void handleCloseClick(Survey survey) {
        // Nothing happens when the activity is absent or is not a SurveyActivity.
        if (getActivity() != null && getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).onSurveyClosed(survey);
        }
    }

    @Override
    public void close() {
        // A null survey makes close a no-op, so no callback is reached.
        if (survey != null) {
            if (ConfigUtils.shouldCloseWithoutAnswer()) {
                // The answer is cleared only when the activity implements SurveyCallback;
                // otherwise neither branch reports anything and the answer is kept.
                if (getActivity() instanceof SurveyCallback) {
                    if (this.currentQuestion != null) {
                        this.currentQuestion.setAnswer(null);
                    }
                    ((SurveyCallback) getActivity()).onSurveyClosed(survey);
                }
            } else {
                if (getActivity() instanceof SurveyCallback) {
                    ((SurveyCallback) getActivity()).onSurveySkipped(survey);
                }
            }
        }
    }

}
