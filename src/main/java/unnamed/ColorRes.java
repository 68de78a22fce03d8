package unnamed;

import com.dranerex.podcastguru.R;

public final class ColorRes {
    public static final int badgeColor = R.color.ibg_badge_color;

    private ColorRes() {
    }
}
