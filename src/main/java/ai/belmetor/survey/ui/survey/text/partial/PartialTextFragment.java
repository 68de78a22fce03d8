/*
 * Text question shown in partial mode, where the input field acts as a button rather than an
 * editor: taps on it pass the survey to showQuestion, and the close button shares the same click
 * handler. The survey comes from the arguments in onCreate, and initViews also calls showQuestion
 * at once when the survey asks for it.
 */
package ai.belmetor.survey.ui.survey.text.partial;

import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.ui.survey.text.TextFragment;

import android.os.Bundle;
import android.view.View;

import unnamed.Survey;
import unnamed.SurveyQuestion;
import unnamed.ViewIds;

public class PartialTextFragment extends TextFragment implements View.OnClickListener {

    /**
     * creates a new instance for the given survey and question
     *
     * @return a the fragment object.
     */
    public static PartialTextFragment newInstanceWithQuestion(Survey survey, SurveyQuestion question) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        bundle.putSerializable("question", question);
        PartialTextFragment partialTextFragment = new PartialTextFragment();
        partialTextFragment.setArguments(bundle);
        return partialTextFragment;
    }

    /**
     * Requires a survey with at least one question, because the first is taken as the question.
     */
    public static PartialTextFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        bundle.putSerializable("question", survey.getQuestions().get(0));
        PartialTextFragment partialTextFragment = new PartialTextFragment();
        partialTextFragment.setArguments(bundle);
        return partialTextFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (getActivity() != null && getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).setPartialMode(true);
        }
        if (closeButton != null && inputField != null) {
            // Making the field unfocusable keeps taps from starting text entry, so they reach
            // onClick instead.
            inputField.setFocusable(false);
            closeButton.setOnClickListener(this);
            inputField.setOnClickListener(this);
            setTraversalAfterId(inputField.getId());

            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            if (survey != null && survey.shouldShowQuestion()) {
                showQuestion(survey, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a survey every click is ignored, including clicks on the close button.
        if (survey == null) return;
        if (v.getId() == ViewIds.answer_input) {
            showQuestion(survey, true);
        } else {
            // Any other view, such as the close button, falls through to the superclass handler.
            super.onClick(v);
        }
    }
}
