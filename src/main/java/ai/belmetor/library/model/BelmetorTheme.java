/*
 * Holds an immutable set of colors, typefaces and text-style ints for a UI, assembled step by step
 * through the nested Builder. Callers chain Builder setters, each storing one value and returning
 * the same builder, then call build(). build() routes through the public marker constructor to the
 * private one, which reads every Builder field through its matching getter and copies it into a
 * final field. After that the theme only exposes plain getters, so a built theme never changes,
 * even if the builder is edited later.
 */
package ai.belmetor.library.model;

import android.graphics.Typeface;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Every field is final and set once in the private constructor from the builder. A value the
 * builder never received stays at its Java default: 0 for the int colors and styles, null for the
 * three Typeface fields.
 */
public final class BelmetorTheme {
    private final int backgroundColor;
    private final Typeface ctaTextFont;
    private final int ctaTextStyle;
    private final int primaryColor;
    private final int primaryTextColor;
    private final Typeface primaryTextFont;
    private final int primaryTextStyle;
    private final int secondaryTextColor;
    private final Typeface secondaryTextFont;
    private final int secondaryTextStyle;
    private final int titleTextColor;

    /**
     * Copies all eleven builder values in one pass, so the theme is a snapshot of the builder at
     * build time. Later setter calls on the same builder change only themes built afterwards.
     * Typeface fields copy the reference, so both objects point to the same Typeface instance.
     */
    private BelmetorTheme(BelmetorTheme.Builder type) {
        this.primaryTextFont = type.getPrimaryTextFont$belmetor_core_defaultUiRelease();
        this.secondaryTextFont = type.getSecondaryTextFont$belmetor_core_defaultUiRelease();
        this.ctaTextFont = type.getCtaTextFont$belmetor_core_defaultUiRelease();
        this.ctaTextStyle = type.getCtaTextStyle$belmetor_core_defaultUiRelease();
        this.primaryTextStyle = type.getPrimaryTextStyle$belmetor_core_defaultUiRelease();
        this.primaryTextColor = type.getPrimaryTextColor$belmetor_core_defaultUiRelease();
        this.secondaryTextStyle = type.getSecondaryTextStyle$belmetor_core_defaultUiRelease();
        this.secondaryTextColor = type.getSecondaryTextColor$belmetor_core_defaultUiRelease();
        this.titleTextColor = type.getTitleTextColor$belmetor_core_defaultUiRelease();
        this.backgroundColor = type.getBackgroundColor$belmetor_core_defaultUiRelease();
        this.primaryColor = type.getPrimaryColor$belmetor_core_defaultUiRelease();
    }

    // The marker argument is unused; it only distinguishes this constructor from the private one.
    public BelmetorTheme(BelmetorTheme.Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    public static void getCtaTextStyle$annotations() {
    }

    public static void getPrimaryTextStyle$annotations() {
    }

    public static void getSecondaryTextStyle$annotations() {
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final Typeface getCtaTextFont() {
        return this.ctaTextFont;
    }

    public final int getCtaTextStyle() {
        return this.ctaTextStyle;
    }

    public final int getPrimaryColor() {
        return this.primaryColor;
    }

    public final int getPrimaryTextColor() {
        return this.primaryTextColor;
    }

    public final Typeface getPrimaryTextFont() {
        return this.primaryTextFont;
    }

    public final int getPrimaryTextStyle() {
        return this.primaryTextStyle;
    }

    public final int getSecondaryTextColor() {
        return this.secondaryTextColor;
    }

    public final Typeface getSecondaryTextFont() {
        return this.secondaryTextFont;
    }

    public final int getSecondaryTextStyle() {
        return this.secondaryTextStyle;
    }

    public final int getTitleTextColor() {
        return this.titleTextColor;
    }

    /**
     * Kept at runtime and allowed on parameters and type uses. Here it marks only the int
     * parameters of the three style setters, and nothing in this class checks the value against a
     * range.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.PARAMETER, ElementType.TYPE_USE})
    public @ interface TextStyle {
    }

    /**
     * A mutable, chainable holder with no required fields and no validation. Setters can be called
     * in any order and any number of times, and the last call for a field wins. For example,
     * setPrimaryColor(5).setPrimaryColor(9) leaves primaryColor at 9.
     */
    public static final class Builder {
        private int backgroundColor;
        private Typeface ctaTextFont;
        private int ctaTextStyle;
        private int primaryColor;
        private int primaryTextColor;
        private Typeface primaryTextFont;
        private int primaryTextStyle;
        private int secondaryTextColor;
        private Typeface secondaryTextFont;
        private int secondaryTextStyle;
        private int titleTextColor;

        public static void getCtaTextStyle$belmetor_core_defaultUiRelease$annotations() {

        }

        public static void getPrimaryTextStyle$belmetor_core_defaultUiRelease$annotations() {

        }

        public static void getSecondaryTextStyle$belmetor_core_defaultUiRelease$annotations() {

        }

        /**
         * Can be called again on the same builder, and each call yields a new theme. Passing null
         * for the marker is expected, because the marker constructor forwards only the builder.
         */
        public final BelmetorTheme build() {
            return new BelmetorTheme(this, null);
        }

        /**
         * These suffixed getters exist for the theme constructor to read the builder state. Each
         * one returns the stored field unchanged, including 0 or null when the setter was never
         * called.
         */
        public final int getBackgroundColor$belmetor_core_defaultUiRelease() {
            return this.backgroundColor;
        }

        public final Typeface getCtaTextFont$belmetor_core_defaultUiRelease() {
            return this.ctaTextFont;
        }

        public final int getCtaTextStyle$belmetor_core_defaultUiRelease() {
            return this.ctaTextStyle;
        }

        public final int getPrimaryColor$belmetor_core_defaultUiRelease() {
            return this.primaryColor;
        }

        public final int getPrimaryTextColor$belmetor_core_defaultUiRelease() {
            return this.primaryTextColor;
        }

        public final Typeface getPrimaryTextFont$belmetor_core_defaultUiRelease() {
            return this.primaryTextFont;
        }

        public final int getPrimaryTextStyle$belmetor_core_defaultUiRelease() {
            return this.primaryTextStyle;
        }

        public final int getSecondaryTextColor$belmetor_core_defaultUiRelease() {
            return this.secondaryTextColor;
        }

        public final Typeface getSecondaryTextFont$belmetor_core_defaultUiRelease() {
            return this.secondaryTextFont;
        }

        public final int getSecondaryTextStyle$belmetor_core_defaultUiRelease() {
            return this.secondaryTextStyle;
        }

        public final int getTitleTextColor$belmetor_core_defaultUiRelease() {
            return this.titleTextColor;
        }

        /**
         * Each setter assigns its field and returns this, which is what allows one chained
         * expression to end in build().
         */
        public final BelmetorTheme.Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public final BelmetorTheme.Builder setCtaTextFont(Typeface typeface) {
            this.ctaTextFont = typeface;
            return this;
        }

        /**
         * The style value is stored exactly as given, with no check, so an int outside the
         * expected style set passes straight into the theme.
         */
        public final BelmetorTheme.Builder setCtaTextStyle(@TextStyle int textStyle) {
            this.ctaTextStyle = textStyle;
            return this;
        }

        public final BelmetorTheme.Builder setPrimaryColor(int primaryColor) {
            this.primaryColor = primaryColor;
            return this;
        }

        public final BelmetorTheme.Builder setPrimaryTextColor(int primaryTextColor) {
            this.primaryTextColor = primaryTextColor;
            return this;
        }

        /**
         * Accepts null, which is also the field's value when this setter is never called. Whatever
         * reads getPrimaryTextFont() therefore has to handle a null Typeface.
         */
        public final BelmetorTheme.Builder setPrimaryTextFont(Typeface typeface) {
            this.primaryTextFont = typeface;
            return this;
        }

        public final BelmetorTheme.Builder setPrimaryTextStyle(@TextStyle int textStyle) {
            this.primaryTextStyle = textStyle;
            return this;
        }

        public final BelmetorTheme.Builder setSecondaryTextColor(int secondaryTextColor) {
            this.secondaryTextColor = secondaryTextColor;
            return this;
        }

        public final BelmetorTheme.Builder setSecondaryTextFont(Typeface typeface) {
            this.secondaryTextFont = typeface;
            return this;
        }

        public final BelmetorTheme.Builder setSecondaryTextStyle(@TextStyle int textStyle) {
            this.secondaryTextStyle = textStyle;
            return this;
        }

        /**
         * Like the other color setters, this stores the raw int with no range or format check. If
         * it is never called, the built theme reports a title text color of 0.
         */
        public final BelmetorTheme.Builder setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }
    }
}
