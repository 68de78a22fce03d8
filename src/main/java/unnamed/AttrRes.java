/*
 * Collects theme attribute ids in constants, one app attribute and one platform attribute.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class AttrRes {
    public static final int dialogBackgroundColor = R.attr.ibg_dialog_background_color;
    public static final int background_color = android.R.attr.colorBackground;

    private AttrRes() {
    }
}
