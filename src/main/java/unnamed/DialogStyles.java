/*
 * Holds the resource id of the alert dialog theme as a constant.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class DialogStyles {
    public static final int ALERT_DIALOG_THEME = R.style.belmetor_AlertDialog;

    private DialogStyles() {
    }
}
