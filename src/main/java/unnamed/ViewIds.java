/*
 * Collects generated resource ids under short constant names, so the survey, chat and disclaimer
 * screens can find their views through one table. Several names point at the same id, so looking a
 * view up by any of them finds the same view.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class ViewIds {
    public static final int surveyContent = R.id.ibg_survey_content;
    public static final int surveyContainer = R.id.ibg_survey_container;
    public static final int title = R.id.ibg_survey_title;
    public static final int closeButton = R.id.ibg_survey_close_button;
    public static final int backButton = R.id.ibg_survey_back_button;
    public static final int progressBar = R.id.ibg_survey_progress_bar;
    /**
     * luq_mcq_title, question_title and luq_mcq_traversal_anchor all resolve to the same id as
     * title, so each of them finds the survey title view, and using the anchor for traversal order
     * makes that title the reference point.
     */
    public static final int luq_mcq_title = R.id.ibg_survey_title;
    public static final int question_title = R.id.ibg_survey_title;
    public static final int luq_mcq_traversal_anchor = R.id.ibg_survey_title;
    public static final int luq_mcq_grid = R.id.ibg_survey_mcq_grid;
    public static final int luq_partial_mcq_container = R.id.ibg_survey_partial_background;
    public static final int luq_mcq_container = R.id.ibg_survey_mcq_option;
    public static final int luq_mcq_label = R.id.ibg_survey_mcq_label;
    public static final int luq_mcq_icon = R.id.ibg_survey_mcq_icon;
    public static final int answer_input = R.id.ibg_survey_answer_input;
    public static final int ratingView = R.id.ibg_survey_rating;
    public static final int pager = R.id.ibg_survey_pager;
    public static final int nextButton = R.id.ibg_survey_next_button;

    /**
     * The chat group holds the ids of a message row's avatar, date, text, image thumbnail, audio
     * and video parts, and its buttons and content containers.
     */
    public static final int avatar = R.id.ibg_chat_avatar;
    public static final int date_text = R.id.ibg_chat_date;
    public static final int message_text = R.id.ibg_chat_message_text;
    public static final int thumbnail = R.id.ibg_chat_thumbnail;
    public static final int play_icon = R.id.ibg_chat_play;
    public static final int container = R.id.ibg_chat_audio;
    public static final int video_thumbnail = R.id.ibg_chat_video_thumbnail;
    public static final int video_play_icon = R.id.ibg_chat_video_play;
    public static final int video_frame = R.id.ibg_chat_video;
    public static final int video_progress_bar = R.id.ibg_chat_video_progress;
    public static final int buttons_container = R.id.ibg_chat_buttons;
    public static final int contentContainer = R.id.ibg_chat_content;

    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private ViewIds() {
    }
    /**
     * These are the ids of the report form's disclaimer list and of its details text, the same
     * views the onboarding tests look up.
     */
    public static final int disclaimerList = R.id.ibg_disclaimer_list;
    public static final int disclaimerDetailsText = R.id.ibg_disclaimer_details_text;
}
