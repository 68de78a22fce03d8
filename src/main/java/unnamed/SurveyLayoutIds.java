/*
 * Gives the survey layouts local constant names, each an alias of an app layout resource id.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class SurveyLayoutIds {
    public static final int luq_fragment_survey_mcq = R.layout.ibg_survey_mcq;
    public static final int luq_list_item_mcq = R.layout.ibg_survey_mcq_item;
    public static final int text_question_fragment = R.layout.ibg_survey_text;
    public static final int starRating = R.layout.ibg_survey_star_rating;
    public static final int thanksPage = R.layout.ibg_survey_thanks;
    public static final int surveyPage = R.layout.ibg_survey_page;

    /**
     * Private so this holder of constants is never instantiated.
     */
    private SurveyLayoutIds() {
    }
}
