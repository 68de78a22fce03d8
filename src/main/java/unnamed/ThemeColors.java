package unnamed;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.core.InstabugCore;

public abstract class ThemeColors {

    public static int getDefaultThemeColor(final BelmetorColorTheme theme) {
        // Only BelmetorColorThemeLight selects the first value; every other theme, null included,
        // falls through.
        if (theme == BelmetorColorTheme.BelmetorColorThemeLight) {
            return cj6.d;
        }
        return cj6.b;
    }

    // With the custom font feature enabled, the default theme color is used
    public static int getThemeColor(final BelmetorColorTheme theme) {
        // The flag is queried on every call, not cached here.
        if (!InstabugCore.isFeatureEnabled("CUSTOM_FONT")) {
            if (theme == BelmetorColorTheme.BelmetorColorThemeLight) {
                return cj6.c;
            }
            return cj6.a;
        } else {
            return getDefaultThemeColor(theme);
        }
    }
}
