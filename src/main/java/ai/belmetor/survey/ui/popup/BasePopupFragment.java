package ai.belmetor.survey.ui.popup;

import unnamed.FragmentTransactions;
import unnamed.Survey;
import unnamed.SurveyQuestion;

/**
 * Base class for alert and confirm popup fragments. Shows the partial text survey screen
 * for a question.
 */
public abstract class BasePopupFragment extends PopupFragment {

    private static final int NO_ANIM = 0;

    /**
     * Every popup subclass opens PartialTextFragment for the question, whatever the question's
     * type.
     */
    @Override
    public void showQuestionPartial(Survey survey, SurveyQuestion question) {
        FragmentTransactions.showFragment(
                getFragmentManager(),
                ai.belmetor.survey.ui.survey.text.partial.PartialTextFragment.newInstanceWithQuestion(survey, question),
                NO_ANIM,
                NO_ANIM
        );
    }
}
