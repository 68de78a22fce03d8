package unnamed;

import com.dranerex.podcastguru.R;

public final class DrawableIds {
    public static final int closeIcon = R.drawable.belmetor_ic_close;
    public static final int addFeatureIcon = R.drawable.belmetor_ic_add;
    public static final int actionIcon = R.drawable.belmetor_ic_close;
    public static final int submitIcon = R.drawable.belmetor_ic_add;

    public static final int voteIcon = R.drawable.belmetor_ic_vote;
    public static final int close_icon = R.drawable.belmetor_ic_close;
    public static final int progressBackgroundLight = R.drawable.ibg_survey_progress_background_light;
    public static final int progressBackgroundDark = R.drawable.ibg_survey_progress_background_dark;

    private DrawableIds() {
    }
}
