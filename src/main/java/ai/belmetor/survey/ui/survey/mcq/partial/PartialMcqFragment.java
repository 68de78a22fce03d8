/*
 * Shows a survey's first multiple-choice question in a compact partial mode inside a
 * SurveyActivity host. newInstance stores both the whole survey and its first question, so the
 * base class loads the question while onCreate here loads the survey. The view setup switches the
 * activity into partial mode and themes the background. Touch-scrolling the options or choosing
 * one calls showQuestion with the survey. Unlike the base class, a choice is written to the
 * survey's first question and the answer listener is not called.
 */
package ai.belmetor.survey.ui.survey.mcq.partial;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.ui.survey.mcq.McqFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import java.io.Serializable;

import unnamed.DrawableIds;
import unnamed.Survey;
import unnamed.SurveyQuestion;
import unnamed.ViewIds;

public class PartialMcqFragment extends McqFragment {
    public View backgroundView;

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        backgroundView = findViewById(ViewIds.luq_partial_mcq_container);

        // The host activity is cast to SurveyActivity, so this fragment may only be added to that
        // activity.
        if (getActivity() != null) {
            ((SurveyActivity) getActivity()).setPartialMode(true);

            // show body container (container of grid view)
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            // keep the grid view enabled and hide its scroll bar
            if (gridView != null) {
                gridView.setEnabled(true);
                gridView.setVerticalScrollBarEnabled(false);
            }

            if (backgroundView != null) {
                // The light theme gets the light background drawable; every other theme gets the
                // dark one.
                if (InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight) {
                    backgroundView.setBackgroundResource(DrawableIds.luq_bg_partial_light);
                } else {
                    backgroundView.setBackgroundResource(DrawableIds.luq_bg_partial_dark);
                }

                backgroundView.setVisibility(View.VISIBLE);
                // ensure focus is being on the first focusable view
                setTraversalAfterId(ViewIds.luq_mcq_traversal_anchor);
            }


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load survey
        if (getArguments() != null) {
            // Runs after super.onCreate, which has already loaded the first question from the same
            // arguments.
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    /**
     * The survey needs at least one question, because its first is read at index 0 and stored
     * under the key the base onCreate reads.
     */
    public static PartialMcqFragment newInstance(Survey survey) {

        Bundle args = new Bundle();
        args.putSerializable("survey", survey);
        args.putSerializable("question", (Serializable) survey.getQuestions().get(0));

        PartialMcqFragment partialMcqFragment = new PartialMcqFragment();
        partialMcqFragment.setArguments(args);
        return partialMcqFragment;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (gridView == null) {
            return;
        }

        // a touch scroll on the options shows the survey question again
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only the start of a finger-driven scroll triggers this; fling and idle state
                // changes are ignored.
                if (survey != null && i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    showQuestion(survey, false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onOptionSelected(View view, String value) {
        // Checks for a missing survey or an empty question list before writing the answer to the
        // question at index 0.
        if (survey != null && survey.getQuestions() != null && survey.getQuestions().size() != 0) {
            ((SurveyQuestion) survey.getQuestions().get(0)).setAnswer(value);
            showQuestion(survey, false);
        }
    }

}
