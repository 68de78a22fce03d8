/*
 * Gathers drawable resource ids as constants: close, add and vote icons, survey progress
 * backgrounds, option selected and unselected marks, and partial backgrounds in light and dark
 * variants.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class DrawableIds {
    public static final int closeIcon = R.drawable.belmetor_ic_close;
    public static final int addFeatureIcon = R.drawable.belmetor_ic_add;
    /**
     * Names share drawables: closeIcon, actionIcon and close_icon all use the close icon, and
     * addFeatureIcon and submitIcon use the add icon. Each field must be changed on its own.
     */
    public static final int actionIcon = R.drawable.belmetor_ic_close;
    public static final int submitIcon = R.drawable.belmetor_ic_add;

    public static final int voteIcon = R.drawable.belmetor_ic_vote;
    public static final int close_icon = R.drawable.belmetor_ic_close;
    public static final int progressBackgroundLight = R.drawable.ibg_survey_progress_background_light;
    public static final int progressBackgroundDark = R.drawable.ibg_survey_progress_background_dark;
    public static final int luq_ic_option_selected = R.drawable.ibg_survey_option_selected;
    public static final int luq_ic_option_unselected = R.drawable.ibg_survey_option_unselected;
    public static final int luq_bg_partial_light = R.drawable.ibg_survey_partial_background_light;
    public static final int luq_bg_partial_dark = R.drawable.ibg_survey_partial_background_dark;

    private DrawableIds() {
    }
}
