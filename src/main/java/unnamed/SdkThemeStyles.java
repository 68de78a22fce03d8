/*
 * Maps a BelmetorColorTheme to color resource ids: the light theme gets the light resources, and
 * any other value, null included, the dark ones.
 */
package unnamed;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.core.InstabugCore;

public abstract class SdkThemeStyles {
    public static int getThemeColor(BelmetorColorTheme instabugColorTheme) {
        if (instabugColorTheme == BelmetorColorTheme.BelmetorColorThemeLight) {
            return ThemeColorRes.LIGHT_BACKGROUND;
        }
        return ThemeColorRes.DARK_BACKGROUND;
    }

    public static int getFontThemeColor(BelmetorColorTheme instabugColorTheme) {
        // With CUSTOM_FONT enabled the font color is the theme's background color from
        // getThemeColor.
        if (!InstabugCore.isFeatureEnabled("CUSTOM_FONT")) {
            if (instabugColorTheme == BelmetorColorTheme.BelmetorColorThemeLight) {
                return ThemeColorRes.LIGHT_FONT;
            }
            return ThemeColorRes.DARK_FONT;
        }
        return getThemeColor(instabugColorTheme);
    }
}
