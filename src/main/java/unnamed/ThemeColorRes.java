/*
 * Exposes four style resource ids, light and dark variants of a background and a font theme, as
 * constants; the private constructor prevents instances.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class ThemeColorRes {
    public static final int LIGHT_BACKGROUND = R.style.ibg_ThemeLight;
    public static final int DARK_BACKGROUND = R.style.ibg_ThemeDark;
    public static final int LIGHT_FONT = R.style.ibg_FontLight;
    public static final int DARK_FONT = R.style.ibg_FontDark;

    private ThemeColorRes() {
    }
}
