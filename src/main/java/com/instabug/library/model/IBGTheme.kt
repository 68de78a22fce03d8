/*
 * Holds a fixed set of fonts, text styles and colors that can only be made through the nested
 * Builder, because the constructor is private. A caller sets any values on a Builder, where each
 * setter returns the same Builder so calls chain, then calls build, which hands the Builder to the
 * constructor. Values never set keep the Builder defaults: null fonts and zero for every style and
 * color.
 */
package com.instabug.library.model

import android.graphics.Typeface

class IBGTheme private constructor(builder: Builder) {
    /**
     * Marker only: kept at runtime and placed on the three style ints, but nothing here checks the
     * values it marks.
     */
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.TYPE)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TextStyle

    val primaryTextFont: Typeface?
    val secondaryTextFont: Typeface?
    val ctaTextFont: Typeface?
    @TextStyle
    val ctaTextStyle: Int
    @TextStyle
    val primaryTextStyle: Int
    val primaryTextColor: Int
    @TextStyle
    val secondaryTextStyle: Int
    val secondaryTextColor: Int
    val titleTextColor: Int
    val backgroundColor: Int
    val primaryColor: Int

    /**
     * Copies every Builder field once at construction, so later changes to the Builder never reach
     * a theme already built.
     */
    init {
        primaryTextFont = builder.primaryTextFont
        secondaryTextFont = builder.secondaryTextFont
        ctaTextFont = builder.ctaTextFont

        ctaTextStyle = builder.ctaTextStyle

        primaryTextStyle = builder.primaryTextStyle
        primaryTextColor = builder.primaryTextColor

        secondaryTextStyle = builder.secondaryTextStyle
        secondaryTextColor = builder.secondaryTextColor

        titleTextColor = builder.titleTextColor

        backgroundColor = builder.backgroundColor

        primaryColor = builder.primaryColor
    }

    class Builder {
        var primaryTextFont: Typeface? = null
        var secondaryTextFont: Typeface? = null
        var ctaTextFont: Typeface? = null

        /**
         * Zero stays the style for any style setter never called.
         */
        @IBGTheme.TextStyle
        var ctaTextStyle = 0
        @IBGTheme.TextStyle
        var primaryTextStyle = 0
        @IBGTheme.TextStyle
        var secondaryTextStyle = 0

        var primaryTextColor = 0
        var secondaryTextColor = 0
        var titleTextColor = 0
        var backgroundColor = 0
        var primaryColor = 0

        /**
         * Setters take a non-null Typeface, so a font can be cleared back to null only by
         * assigning the public var directly.
         */
        fun setPrimaryTextFont(typeface: Typeface): Builder {
            primaryTextFont = typeface
            return this
        }

        fun setSecondaryTextFont(typeface: Typeface): Builder {
            secondaryTextFont = typeface
            return this
        }

        fun setCtaTextFont(typeface: Typeface): Builder {
            ctaTextFont = typeface
            return this
        }

        fun setCtaTextStyle(
            @IBGTheme.TextStyle ctaTextStyle: Int
        ): Builder {
            this.ctaTextStyle = ctaTextStyle
            return this
        }

        fun setPrimaryTextStyle(
            @IBGTheme.TextStyle primaryTextStyle: Int
        ): Builder {
            this.primaryTextStyle = primaryTextStyle
            return this
        }

        fun setPrimaryTextColor(primaryTextColor: Int): Builder {
            this.primaryTextColor = primaryTextColor
            return this
        }

        fun setSecondaryTextStyle(
            @IBGTheme.TextStyle secondaryTextStyle: Int
        ): Builder {
            this.secondaryTextStyle = secondaryTextStyle
            return this
        }

        fun setSecondaryTextColor(secondaryTextColor: Int): Builder {
            this.secondaryTextColor = secondaryTextColor
            return this
        }

        fun setTitleTextColor(titleTextColor: Int): Builder {
            this.titleTextColor = titleTextColor
            return this
        }

        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun setPrimaryColor(primaryColor: Int): Builder {
            this.primaryColor = primaryColor
            return this
        }

        /**
         * Each call makes a new theme from the current field values, so one Builder can be changed
         * and built again for a second theme.
         */
        fun build(): IBGTheme {
            return IBGTheme(this)
        }
    }
}
