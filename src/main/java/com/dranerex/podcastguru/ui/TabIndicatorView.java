/*
 * A horizontal LinearLayout that draws a 3 dp indicator under the selected child tab, plus an
 * underline across its bottom. setScrollPosition supplies the selected index and a 0–1 offset
 * toward the next tab. onDraw uses that offset to interpolate the indicator's edges and colour
 * between the two tabs. Colours come from a custom TabColorizer when one is set, or otherwise from
 * the built-in TabColors, which cycles through a list that starts with a single theme colour.
 */
package com.dranerex.podcastguru.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.dranerex.podcastguru.R;
import androidx.core.content.ContextCompat;


/**
 * Tab strip that draws an indicator under the selected tab and an underline
 * along its bottom edge.
 */
public class TabIndicatorView extends LinearLayout {
    public final int indicatorHeight;
    public final int underlineHeight;
    public final Paint indicatorPaint;
    public final Paint underlinePaint;
    public final int foregroundColor;
    public int selectedIndex;
    public float positionOffset;
    public SlidingTabLayout.TabColorizer colorizer;

    public static class TabColors implements SlidingTabLayout.TabColorizer {
        /**
         * Cycled by position modulo length, e.g. with 3 colours, tab 4 uses colors[1]; the array
         * must not be empty or the modulo throws.
         */
        public int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            return colors[position % colors.length];
        }

        public void setColors(int... colors) {
            this.colors = colors;
        }
    }

    public static int withAlpha(int rgb, byte alpha) {
        // Keeps the red, green and blue channels of rgb and replaces only the alpha.
        return Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    /**
     * A ratio of 1 returns color1 and 0 returns color2; e.g. reds of 200 and 100 at 0.25 give 125.
     * The alpha of both inputs is dropped, so the result is always opaque.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public final TabColors defaultColors;

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so this call is needed for the indicator and
        // underline to be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        // Underline colour is the theme's foreground colour with its alpha replaced.
        foregroundColor = withAlpha(outValue.data, (byte) 38);
        defaultColors = new TabColors();
        defaultColors.setColors(ContextCompat.getColor(getContext(),
                R.color.tabSelected));

        // Thin underline along the bottom edge
        underlineHeight = (int) (0 * density);
        underlinePaint = new Paint();
        underlinePaint.setColor(foregroundColor);

        // Thick colored underline below the current selection
        indicatorHeight = (int) (3 * density);
        indicatorPaint = new Paint();
    }

    /**
     * positionOffset is the fraction of the way from position toward position + 1; 0 draws the
     * indicator squarely under position.
     */
    public void setScrollPosition(final int position, final float positionOffset) {
        this.selectedIndex = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
        this.colorizer = colorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        this.colorizer = null;
        defaultColors.setColors(colors);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = colorizer != null ? colorizer
                : defaultColors;

        // Thick indicator on the currently selected tab
        if (childCount > 0) {
            // selectedIndex must be a valid child index, or getChildAt returns null.
            View selectedTab = getChildAt(selectedIndex);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            int color = tabColorizer.getIndicatorColor(selectedIndex);

            // Interpolates only when moving toward an existing next tab: at offset 0.4 with lefts
            // of 0 and 200, the indicator's left edge lands at 80.
            if (positionOffset > 0f && selectedIndex < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedIndex + 1);
                if (color != nextColor) {
                    // Argument order means an offset of 0 keeps the current tab's colour and
                    // values near 1 approach the next tab's.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTab = getChildAt(selectedIndex + 1);
                left = (int) (positionOffset * nextTab.getLeft() + (1.0f - positionOffset)
                        * left);
                right = (int) (positionOffset * nextTab.getRight() + (1.0f - positionOffset)
                        * right);
            }

            indicatorPaint.setColor(color);
            // Fills the bottom indicatorHeight pixels between the interpolated edges.
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0f, height - underlineHeight, getWidth(), height, underlinePaint);
    }
}
