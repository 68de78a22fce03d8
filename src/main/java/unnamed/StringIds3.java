package unnamed;

import com.dranerex.podcastguru.R;

public final class StringIds3 {
    public static final int questionProgressDescription = R.string.ibg_survey_question_progress_description;
    public static final int backButtonDescription = R.string.ibg_survey_back_button_description;

    private StringIds3() {
    }
}
