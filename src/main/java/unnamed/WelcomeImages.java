/*
 * Maps each welcome-message page image to a drawable id, with a light and a dark variant per page:
 * welcome, finish, floating button, screenshot, swipe and shake. The class holds only these twelve
 * ids and has no logic for choosing between light and dark.
 */
package unnamed;

import com.dranerex.podcastguru.R;

/**
 * The welcome message's page images, light and dark.
 */
public final class WelcomeImages {
    public static final int welcomeLight = R.drawable.ibg_welcome_light;
    public static final int welcomeDark = R.drawable.ibg_welcome_dark;
    public static final int finishLight = R.drawable.ibg_welcome_finish_light;
    public static final int finishDark = R.drawable.ibg_welcome_finish_dark;
    public static final int floatingButtonLight = R.drawable.ibg_welcome_floating_button_light;
    public static final int floatingButtonDark = R.drawable.ibg_welcome_floating_button_dark;
    public static final int screenshotLight = R.drawable.ibg_welcome_screenshot_light;
    public static final int screenshotDark = R.drawable.ibg_welcome_screenshot_dark;
    public static final int swipeLight = R.drawable.ibg_welcome_swipe_light;
    public static final int swipeDark = R.drawable.ibg_welcome_swipe_dark;
    public static final int shakeLight = R.drawable.ibg_welcome_shake_light;
    public static final int shakeDark = R.drawable.ibg_welcome_shake_dark;
}
