/*
 * Applies colors, typefaces and backgrounds from an IBGTheme to single views through static
 * helpers that do nothing when the view or theme is null. A theme color of 0 counts as unset and
 * leaves the view's color as it is. A missing typeface keeps the view's current one while still
 * applying the theme's style. The three text helpers share the private applyStyle through the
 * INSTANCE singleton.
 */
package com.instabug.library.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.instabug.library.BuildFieldsProvider;
import com.instabug.library.model.IBGTheme;
import com.instabug.library.settings.SettingsManager;

import gn.TypefaceState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeApplier {
    public static final int DEFAULT_COLOR = 0;

    @NotNull
    public static final ThemeApplier INSTANCE = new ThemeApplier();

    private ThemeApplier() {
    }

    /**
     * The text color comes from SettingsManager's primary color, not the theme, and is skipped
     * when it is -1. The theme supplies only the font and style.
     */
    public static final void applyCtaStyle(@Nullable Button button, @Nullable IBGTheme iBGTheme) {
        if (button != null) {
            int primaryColor = SettingsManager.getInstance().getPrimaryColor();
            if (primaryColor != -1) {
                button.setTextColor(primaryColor);
            }
            if (iBGTheme != null) {
                Typeface ctaTextFont = iBGTheme.getCtaTextFont();
                if (ctaTextFont != null) {
                    button.setTypeface(ctaTextFont, iBGTheme.getCtaTextStyle());
                } else {
                    // Re-applying the current typeface lets the theme's style, such as bold, take
                    // effect without changing the font.
                    button.setTypeface(button.getTypeface(), iBGTheme.getCtaTextStyle());
                }
            }
        }
    }

    public static final void applyEditTextStyle(@Nullable EditText editText, @Nullable IBGTheme iBGTheme) {
        if (editText == null) {
            return;
        }
        if (iBGTheme != null) {
            Typeface primaryTextFont = iBGTheme.getPrimaryTextFont();
            if (primaryTextFont == null) {
                primaryTextFont = editText.getTypeface();
            }
            editText.setTypeface(primaryTextFont, iBGTheme.getPrimaryTextStyle());
            // A non-zero secondary color tints both the hint and the background drawable. SRC_IN
            // keeps the drawable's alpha shape and replaces its color, so an underline keeps its
            // form.
            if (iBGTheme.getSecondaryTextColor() != 0) {
                editText.setHintTextColor(iBGTheme.getSecondaryTextColor());
                Drawable background = editText.getBackground();
                if (background != null) {
                    background.setColorFilter(new PorterDuffColorFilter(iBGTheme.getSecondaryTextColor(), PorterDuff.Mode.SRC_IN));
                }
            }
            if (iBGTheme.getPrimaryTextColor() != 0) {
                editText.setTextColor(iBGTheme.getPrimaryTextColor());
            }
        }
    }

    /**
     * Sets typeface style i2, falling back to the view's current typeface when none is given, then
     * sets color i unless it is 0. typefaceState is null exactly when no typeface was given, and
     * that selects the fallback.
     */
    private final void applyStyle(TextView textView, Typeface typeface, int i, int i2) {
        if (textView != null) {
            TypefaceState typefaceState;
            if (typeface != null) {
                textView.setTypeface(typeface, i2);
                typefaceState = TypefaceState.APPLIED;
            } else {
                typefaceState = null;
            }
            if (typefaceState == null) {
                textView.setTypeface(textView.getTypeface(), i2);
            }
            if (i != 0) {
                textView.setTextColor(i);
            }
        }
    }

    public static final void applyPrimaryTextStyle(@Nullable TextView textView, @Nullable IBGTheme iBGTheme) {
        if (iBGTheme != null) {
            INSTANCE.applyStyle(textView, iBGTheme.getPrimaryTextFont(), iBGTheme.getPrimaryTextColor(), iBGTheme.getPrimaryTextStyle());
        }
    }

    public static final void applySecondaryTextStyle(@Nullable TextView textView, @Nullable IBGTheme iBGTheme) {
        if (iBGTheme != null) {
            INSTANCE.applyStyle(textView, iBGTheme.getSecondaryTextFont(), iBGTheme.getSecondaryTextColor(), iBGTheme.getSecondaryTextStyle());
        }
    }

    public static final void applyTitleStyle(@Nullable TextView textView, @Nullable IBGTheme iBGTheme) {
        if (iBGTheme != null) {
            // Titles share the primary font and style but take the title color.
            INSTANCE.applyStyle(textView, iBGTheme.getPrimaryTextFont(), iBGTheme.getTitleTextColor(), iBGTheme.getPrimaryTextStyle());
        }
    }

    public static final void setScreenBackground(@Nullable View view, @Nullable IBGTheme iBGTheme) {
        if (view != null) {
            if (iBGTheme != null) {
                // A color of 0 leaves the existing background alone instead of painting it
                // transparent.
                if (iBGTheme.getBackgroundColor() == 0) {
                    iBGTheme = null;
                }
                if (iBGTheme != null) {
                    view.setBackgroundColor(iBGTheme.getBackgroundColor());
                }
            }
        }
    }

    public static final void setViewBackground(@Nullable View view, @Nullable Drawable drawable) {
        if (view != null) {
            // A null drawable leaves the existing background in place.
            if (drawable == null) {
                view = null;
            }
            if (view != null) {
                // Uses setBackground from API 16 on and the older setBackgroundDrawable below it.
                if (BuildFieldsProvider.INSTANCE.provideBuildVersion() >= 16) {
                    view.setBackground(drawable);
                } else {
                    view.setBackgroundDrawable(drawable);
                }
            }
        }
    }
}
