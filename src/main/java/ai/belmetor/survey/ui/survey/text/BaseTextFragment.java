/*
 * Base for free-text survey questions: the factory stores the question and layout flags in the
 * arguments, onCreate reads the question back, initViews finds the title and input field, and
 * onViewCreated binds the question to them. Binding fills in any saved answer first and attaches
 * this fragment as a text watcher only 200 ms later; from then on every edit is written into the
 * question's answer and reported to the listener. onDestroyView detaches the watcher and any
 * pending attach.
 */
package ai.belmetor.survey.ui.survey.text;

import ai.belmetor.survey.ui.survey.GestureSurveyFragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.DimenIds;
import unnamed.SoftKeyboardUtils;
import unnamed.SurveyLayoutIds;
import unnamed.SurveyStringIds;
import unnamed.SurveyAnswerListener;
import unnamed.SurveyQuestion;
import unnamed.ViewHelper;
import unnamed.ViewIds;

public abstract class BaseTextFragment extends GestureSurveyFragment implements TextWatcher {
    public EditText inputField;
    public Runnable addWatcherRunnable;

    /**
     * creates a new instance of TextFragment
     *
     * @param shouldChangeContainerHeight whether the container height should be changed
     * @param surveyQuestion              the question
     * @param listener                    the survey answering listener.
     * @param isSkipRtlRotation           whether the rtl rotation is skipped
     * @return the created fragment
     */
    public static BaseTextFragment newInstance(boolean shouldChangeContainerHeight, SurveyQuestion surveyQuestion, SurveyAnswerListener listener,
                                    boolean isSkipRtlRotation) {
        // Builds a plain TextFragment; the listener is set on the instance, not stored in the
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", surveyQuestion);
        bundle.putBoolean("should_change_container_height", shouldChangeContainerHeight);
        bundle.putBoolean("skip_rtl_rotation", isSkipRtlRotation);

        TextFragment textFragment = new TextFragment();
        textFragment.setArguments(bundle);
        textFragment.setListener(listener);
        return textFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as the listener, which lives outside the
        // arguments, across configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            currentQuestion = (SurveyQuestion) getArguments().getSerializable("question");
        }
    }

    @Override
    public int getLayout() {
        return SurveyLayoutIds.text_question_fragment;
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (inputField != null) {
            inputField.removeTextChangedListener(this);
            if (addWatcherRunnable != null) {
                // Removing the pending post stops the delayed runnable from attaching the watcher
                // to a view that is being torn down.
                inputField.removeCallbacks(addWatcherRunnable);
                addWatcherRunnable = null;
                inputField = null;
            }
        }
    }

    public void focusInput() {
        // Focus on input field
        if (getActivity() != null && inputField != null) {
            inputField.requestFocus();
            SoftKeyboardUtils.showKeyboard(getActivity(), inputField);
        }
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        titleView = view.findViewById(ViewIds.question_title);
        inputField = view.findViewById(ViewIds.answer_input);
        if (inputField != null) {
            int height = getResources().getDimensionPixelSize(DimenIds.answer_input_height);
            inputField.getLayoutParams().height = height;
            // The height comes from a dimension resource, while the bottom margin is a fixed 10
            // pixels; the cast needs the field's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputField.getLayoutParams();
            layoutParams.bottomMargin = 10;
            limitTitleLines();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setFocusableInTouchMode(true);

        if (currentQuestion != null) {
            bindQuestion(currentQuestion);

        }
    }

    public void bindQuestion(SurveyQuestion question) {
        // Local final copies let the runnable below capture the field and title as they are now,
        // even if the fields change later.
        final EditText inputField = this.inputField;
        final TextView title = titleView;

        if (title == null || inputField == null) {
            return;
        }

        // formatted stays null when the question has no title, so the title text and its traversal
        // order are left untouched.
        String formatted = null;
        if (question.getTitle() != null) {
            formatted = formatAnswer(question.getTitle());
        }

        if (formatted != null) {
            title.setText(formatted);
            ViewHelper.setTraversalAfter(title, inputField.getId());

        }

        inputField.setHint(getLocalizedString(SurveyStringIds.answer_hint));

        addWatcherRunnable = new Runnable() {
            @Override
            public void run() {
                inputField.addTextChangedListener(BaseTextFragment.this);
            }
        };

        // The watcher is attached 200 ms later, after setDescription has restored the saved
        // answer, so filling the field does not itself run afterTextChanged and report a change.
        inputField.postDelayed(addWatcherRunnable, 200);
        setDescription(question);
    }

    private void setDescription(SurveyQuestion question) {
        if (question.getAnswer() != null && !question.getAnswer().isEmpty() && inputField != null) {
            inputField.setText(question.getAnswer());
        }
    }

    /**
     * Returns the text unchanged; subclasses can override it to reformat the question title before
     * it is shown.
     */
    public String formatAnswer(String answer) {
        return answer;
    }

    /**
     * gets the survey tag from the edit text written in it
     *
     * @return the survey tag
     */
    @Override
    public String getSurveyTag() {
        // Whitespace-only input gives null, but other input is returned untrimmed: "  " yields
        // null while " ok " yields " ok ".
        if (inputField != null && !inputField.getText().toString().trim().equals("")) {
            return inputField.getText().toString();
        }
        return null;
    }

    // TextWatcher methods implementation

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Each edit overwrites the question's answer with the full current text, and the listener
        // is told only if one is still set.
        if (currentQuestion != null) {
            currentQuestion.setAnswer(text.toString());
            if (listener != null)
                listener.onAnswerChanged(currentQuestion);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
