/*
 * Shows one multiple-choice survey question. onCreate reads the question from the arguments, the
 * view setup finds the title and grid, and onViewCreated binds the question by building an options
 * adapter and attaching it to the grid. When a row is tapped, the adapter calls back
 * onOptionSelected, which writes the answer onto the question and passes the question to the
 * answer listener. getSurveyTag reports the current choice and warns the user when there is none.
 */
package ai.belmetor.survey.ui.survey.mcq;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import ai.belmetor.survey.ui.survey.GestureSurveyFragment;
import unnamed.SurveyLayoutIds;
import unnamed.SurveyAnswerListener;
import unnamed.SurveyQuestion;
import unnamed.SurveyStringIds;
import unnamed.ViewIds;

public abstract class McqSurveyFragment extends GestureSurveyFragment implements McqOptionsAdapter.OptionSelectListener {
    public GridView gridView;

    public McqOptionsAdapter optionsAdapter;

    /**
     * Always builds the concrete McqFragment. The argument keys written here are the ones onCreate
     * and its subclasses read back, while the listener is set directly rather than through the
     * bundle.
     */
    public static McqSurveyFragment newInstance(final boolean shouldChangeContainerHeight, final SurveyQuestion question, final SurveyAnswerListener listener,
                                                final boolean skipRtlRotation) {

        final Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putBoolean("should_change_container_height", shouldChangeContainerHeight);
        args.putBoolean("skip_rtl_rotation", skipRtlRotation);

        final McqFragment fragment = new McqFragment();
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public String getSurveyTag() {
        // Returns the chosen option text; with no choice it shows a short toast when a context is
        // available and returns null.
        if (optionsAdapter != null && optionsAdapter.getSelectedItem() != null) {
            return optionsAdapter.getSelectedItem();
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), getLocalizedString(SurveyStringIds.luq_mcq_no_selection_message), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Binds survey data to the view and displays it to the user.
     *
     * @param question the SurveyQuestion
     */
    public void bindQuestion(final SurveyQuestion question) {
        if (question == null) {
            return;
        }
        // Binding needs the host activity for the adapter and the title view from view setup;
        // without either it returns before any adapter exists.
        if (getActivity() == null || titleView == null) {
            return;
        }

        if (question.getTitle() != null) {
            titleView.setText(question.getTitle());
        }

        // prepare items
        optionsAdapter = new DefaultMcqAdapter(getActivity(), question, this);

        // Each bind builds a new adapter, replacing any earlier one and its selection, and hands
        // it to the grid only when the grid was found.
        if (gridView != null) {
            gridView.setAdapter(optionsAdapter);
        }

        // Runs after the adapter's own exact-match preselection, so it can still select an option
        // whose letter case differs from the stored answer.
        optionsAdapter.selectByValue(question.getAnswer());
    }


    @Override
    public int getLayout() {
        return SurveyLayoutIds.luq_fragment_survey_mcq;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        titleView = rootView.findViewById(ViewIds.luq_mcq_title);
        gridView = rootView.findViewById(ViewIds.luq_mcq_grid);

        limitTitleLines();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object, and so its fields, across
        // configuration changes.
        setRetainInstance(true);

        // load question
        if (getArguments() != null) {
            currentQuestion = (SurveyQuestion) getArguments().getSerializable("question");
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setFocusableInTouchMode(true);

        if (currentQuestion != null) {
            bindQuestion(currentQuestion);
        }
    }

    @Override
    public void onOptionSelected(View view, String value) {
        if (currentQuestion != null) {
            // The answer is stored on the question before the listener is told, so onAnswerChanged
            // receives the updated question.
            currentQuestion.setAnswer(value);

            if (listener != null) {
                listener.onAnswerChanged(currentQuestion);
            }

        }
    }
}
