/*
 * Gives survey string resources, such as labels, hints and descriptions, local constant names.
 * Each field is an alias of an app string resource id.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class SurveyStringIds {
    public static final int questionProgressDescription = R.string.ibg_survey_question_progress_description;
    public static final int backButtonDescription = R.string.ibg_survey_back_button_description;
    public static final int luq_mcq_no_selection_message = R.string.ibg_survey_mcq_no_selection;
    public static final int luq_mcq_option_description = R.string.ibg_survey_mcq_option_description;
    public static final int luq_mcq_select_action = R.string.ibg_survey_mcq_select_action;
    public static final int luq_mcq_selected_announcement = R.string.ibg_survey_mcq_selected;
    public static final int answer_hint = R.string.ibg_survey_answer_hint;
    public static final int checked = R.string.ibg_survey_checked;
    public static final int notChecked = R.string.ibg_survey_not_checked;
    public static final int next = R.string.ibg_survey_next;
    public static final int submit = R.string.ibg_survey_submit;

    /**
     * Private so the class only serves as a holder of constants.
     */
    private SurveyStringIds() {
    }
}
