/*
 * Shows a survey's first question as a popup and routes the popup buttons through a callback built
 * in onAttach. Answering passes the survey and its first question to showQuestionPartial.
 * Declining skips the survey through the host activity, and closing first opens a confirmation
 * popup. The survey is read from the arguments in onCreate, and the first popup is shown only on a
 * fresh creation. Subclasses decide how the popups and the question are drawn.
 */
package ai.belmetor.survey.ui.popup;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import unnamed.Survey;
import unnamed.SurveyCallback;
import unnamed.SurveyQuestion;

/**
 * A survey offered in a popup over the app before any page shows: answering opens the page of its
 * first question, declining skips the survey, closing asks first. The host is the survey's activity.
 */
public abstract class PopupFragment extends Fragment {
    /**
     * Read from the arguments in onCreate; each callback path assumes it is non-null and has at
     * least one question.
     */
    public Survey survey;
    /**
     * Holds the button handlers between onAttach and onDetach, and is null outside that window.
     */
    public PopupCallback popupCallback;

    /**
     * The first three methods handle the first popup; the last three handle the close
     * confirmation.
     */
    public interface PopupCallback {
        void onPopupPrimaryClicked();

        void onPopupSecondaryClicked();

        void onPopupClosed();

        void onConfirmPrimaryClicked();

        void onConfirmSecondaryClicked();

        void onConfirmClosed();
    }

    public abstract void showPopup(String title, String message, String buttonText, String secondaryText);

    public abstract void showConfirmPopup(String title, String message, String buttonText, String secondaryText);

    public abstract void showQuestionPartial(Survey survey, SurveyQuestion question);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        popupCallback = new PopupCallback() {
            @Override
            public void onPopupPrimaryClicked() {
                // Takes element 0 of the question list, so a survey with no questions throws here.
                showQuestionPartial(survey, survey.getQuestions().get(0));
            }

            @Override
            public void onPopupSecondaryClicked() {
                skipSurvey();
            }

            @Override
            public void onPopupClosed() {
                // The confirmation keeps the survey title. Its primary button skips the survey,
                // and its secondary button leaves the first popup as it was.
                showConfirmPopup(survey.title, getString(R.string.ibg_survey_popup_close_question),
                        getString(R.string.ibg_survey_popup_close), getString(R.string.ibg_survey_popup_back));
            }

            @Override
            public void onConfirmPrimaryClicked() {
                skipSurvey();
            }

            // The popup under the confirmation still shows.
            @Override
            public void onConfirmSecondaryClicked() {
            }

            @Override
            public void onConfirmClosed() {
                skipSurvey();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        survey = (Survey) requireArguments().getSerializable("KEY_SURVEY_ARGUMENT");
        // A null bundle means a fresh creation; after recreation from saved state the popup is not
        // requested again here.
        if (savedInstanceState == null) {
            showPopup(survey.title, survey.getQuestions().get(0).getTitle(),
                    getString(R.string.ibg_survey_popup_answer), getString(R.string.ibg_survey_popup_later));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        popupCallback = null;
    }

    /**
     * Throws if the fragment is detached (requireActivity) or the activity does not implement
     * SurveyCallback.
     */
    public void skipSurvey() {
        ((SurveyCallback) requireActivity()).onSurveySkipped(survey);
    }
}
