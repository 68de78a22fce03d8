/*
 * The light or dark color theme for the SDK's screens.
 */
package ai.belmetor.library;

public enum BelmetorColorTheme {
    BelmetorColorThemeLight, BelmetorColorThemeDark
}
