package unnamed;

import com.dranerex.podcastguru.R;

public final class ColorIds {
    public static final int darkTabBackground = R.color.belmetor_features_dark_tab_background;
    public static final int darkBackground = R.color.belmetor_dark_background;
    public static final int errorColor = R.color.belmetor_error;
    public static final int snackbarBackground = R.color.belmetor_snackbar_background;

    public static final int voteStroke = R.color.belmetor_vote_stroke;
    public static final int error_color = R.color.belmetor_error;

    private ColorIds() {
    }
}
