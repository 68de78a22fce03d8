/*
 * Holds drawable ids for the badge and success backgrounds and the chat play and pause icons.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class DrawableRes {
    public static final int badgeBackground = R.drawable.ibg_badge_background;
    public static final int successBackground = R.drawable.ibg_success_background;
    public static final int PLAY = R.drawable.ibg_chat_play;
    public static final int PAUSE = R.drawable.ibg_chat_pause;

    private DrawableRes() {
    }
}
