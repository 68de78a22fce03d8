/*
 * Applies fonts, text styles, colors and backgrounds from a BelmetorTheme to Android views. Each
 * public static entry point does nothing when the view or theme it needs is null. The text-view
 * variants pick a font, color and style from the theme and pass them to one private helper reached
 * through the INSTANCE singleton. A theme color of DEFAULT_COLOR is read as unset, so the view
 * keeps its current color, while the CTA style takes its text color from SettingsManager, where -1
 * means unset.
 */
package ai.belmetor.library.util;

import ai.belmetor.library.BuildFieldsProvider;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.settings.SettingsManager;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class ThemeApplier {
    public static final ThemeApplier INSTANCE = new ThemeApplier();
    /**
     * Zero doubles as the unset marker, so a fully transparent color (0x00000000) in a theme is
     * never applied to a view.
     */
    public static final int DEFAULT_COLOR = 0;

    private ThemeApplier() {
        // Singleton
    }

    public static final void applyCtaStyle(
            final Button tv,
            final BelmetorTheme belmetorTheme) {
        if (tv != null) {
            final int primaryColor = SettingsManager.getInstance().getPrimaryColor();
            // As an int, -1 is opaque white (0xFFFFFFFF), so the settings can never push pure
            // white as the CTA text color.
            if (primaryColor != -1) {
                tv.setTextColor(primaryColor);
            }

            if (belmetorTheme != null) {
                final Typeface typeface = belmetorTheme.getCtaTextFont();
                if (typeface != null) {
                    tv.setTypeface(typeface, belmetorTheme.getCtaTextStyle());
                } else {
                    // Without a theme font, the view keeps its current typeface and only the
                    // theme's style (bold, italic) is applied to it.
                    tv.setTypeface(tv.getTypeface(), belmetorTheme.getCtaTextStyle());
                }
            }
        }
    }

    public static final void applyEditTextStyle(
            final EditText editText,
            final BelmetorTheme belmetorTheme) {
        if (editText != null) {
            if (belmetorTheme != null) {
                final Typeface typeface = belmetorTheme.getPrimaryTextFont();
                editText.setTypeface(typeface != null ? typeface : editText.getTypeface(), belmetorTheme.getPrimaryTextStyle());
                // The secondary color drives both the hint color and the background tint; SRC_IN
                // paints that color only where the drawable is opaque, so its shape is kept.
                if (belmetorTheme.getSecondaryTextColor() != DEFAULT_COLOR) {
                    editText.setHintTextColor(belmetorTheme.getSecondaryTextColor());
                    final Drawable background = editText.getBackground();
                    if (background != null) {
                        background.setColorFilter(new PorterDuffColorFilter(belmetorTheme.getSecondaryTextColor(), PorterDuff.Mode.SRC_IN));
                    }
                }
                if (belmetorTheme.getPrimaryTextColor() != DEFAULT_COLOR) {
                    editText.setTextColor(belmetorTheme.getPrimaryTextColor());
                }
            }
        }
    }

    public static final void applyPrimaryTextStyle(final TextView tv,
                                                   final BelmetorTheme belmetorTheme) {
        if (belmetorTheme != null) {
            ThemeApplier.INSTANCE.applyStyle(tv,
                    belmetorTheme.getPrimaryTextFont(),
                    belmetorTheme.getPrimaryTextColor(),
                    belmetorTheme.getPrimaryTextStyle());
        }
    }

    public static final void applySecondaryTextStyle(final TextView tv,
                                                     final BelmetorTheme belmetorTheme) {
        if (belmetorTheme != null) {
            ThemeApplier.INSTANCE.applyStyle(tv,
                    belmetorTheme.getSecondaryTextFont(),
                    belmetorTheme.getSecondaryTextColor(),
                    belmetorTheme.getSecondaryTextStyle());
        }

    }

    /**
     * Shared by the primary, secondary and title styles; a null view is ignored here, so those
     * callers only check the theme.
     */
    private void applyStyle(final TextView tv,
                            final Typeface typeface,
                            final int color,
                            final int style) {
        if (tv != null) {
            if (typeface != null) {
                tv.setTypeface(typeface, style);
            } else {
                tv.setTypeface(tv.getTypeface(), style);
            }
            if (color != DEFAULT_COLOR) {
                tv.setTextColor(color);
            }
        }
    }

    public static final void applyTitleStyle(final TextView textView,
                                             final BelmetorTheme belmetorTheme) {
        if (belmetorTheme != null) {
            // Titles use the primary font and style but their own title color.
            ThemeApplier.INSTANCE.applyStyle(textView,
                    belmetorTheme.getPrimaryTextFont(),
                    belmetorTheme.getTitleTextColor(),
                    belmetorTheme.getPrimaryTextStyle());
        }
    }

    public static final void setScreenBackground(final View view,
                                                 final BelmetorTheme theme) {
        if (view != null && theme != null) {
            // A background color of 0 leaves the view's existing background untouched.
            Object bgColor = theme.getBackgroundColor() != DEFAULT_COLOR ? theme : null;
            if (bgColor != null) {
                view.setBackgroundColor(theme.getBackgroundColor());
            }
        }
    }

    public static final void setViewBackground(final View view, final Drawable drawable) {
        if (view != null) {
            Object btnBackground = drawable != null ? drawable : null;
            if (btnBackground != null) {
                // View.setBackground exists only from API 16, so older versions fall back to
                // setBackgroundDrawable.
                if (BuildFieldsProvider.INSTANCE.provideBuildVersion() >= 16) {
                    view.setBackground(drawable);
                } else {
                    view.setBackgroundDrawable(drawable);
                }
            }
        }
    }
}
