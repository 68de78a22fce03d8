package unnamed;

import com.dranerex.podcastguru.R;

public final class ViewIds {
    public static final int surveyContent = R.id.ibg_survey_content;
    public static final int surveyContainer = R.id.ibg_survey_container;
    public static final int title = R.id.ibg_survey_title;
    public static final int closeButton = R.id.ibg_survey_close_button;
    public static final int backButton = R.id.ibg_survey_back_button;
    public static final int progressBar = R.id.ibg_survey_progress_bar;

    private ViewIds() {
    }
}
