/*
 * Exposes the survey answer input height dimension as a constant.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class DimenIds {
    public static final int answer_input_height = R.dimen.ibg_survey_answer_input_height;

    private DimenIds() {
    }
}
