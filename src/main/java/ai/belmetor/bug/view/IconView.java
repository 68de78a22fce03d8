/*
 * Text view that draws an icon-font glyph over a filled circle with an outlined ring. The
 * constructor loads the icon font and applies defaults for any attribute that is absent: a 24dp
 * size, 1dp padding and the SDK primary color. It then sets the glyph from the iconUnicode
 * attribute. onDraw paints the circle before calling super, so the glyph lands on top. The setters
 * store a value and invalidate to trigger a redraw.
 */
package ai.belmetor.bug.view;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.view.IconViewUtils;
import ai.belmetor.library.view.ViewUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.FontLoader;
import unnamed.FontRes;
import unnamed.StyleableRes;

/**
 * Text view that renders an icon-font glyph, optionally drawn on top of a
 * filled and stroked circle.
 */
public class IconView extends AppCompatTextView {

    /**
     * Stays null in edit mode, where the constructor returns early. onDraw then draws only the
     * text.
     */
    public Paint paint;
    /**
     * With these defaults, the fill and stroke colors are 0, which is fully transparent, so no
     * circle is visible until a setter changes them.
     */
    public int backgroundColor = 0;
    public float strokeWidth = 0;
    public int strokeColor = 0;

    public IconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconView(final Context context, final AttributeSet attrs,
                    final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }

        setTypeface(FontLoader.getFont(context, FontRes.iconFont));
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.IconView);
        if (!ta.hasValue(StyleableRes.IconView_textSize)) {
            setDefaultTextSize();
        }
        if (!ta.hasValue(StyleableRes.IconView_padding)) {
            setDefaultPadding();
        }
        if (!ta.hasValue(StyleableRes.IconView_textColor)) {
            // Use the SDK's primary color unless a text color is specified
            setTextColor(InstabugCore.getPrimaryColor());
        }
        // -1 marks an absent attribute. Any other value is mapped to a glyph string by
        // IconViewUtils.
        int iconUnicode = ta.getInt(StyleableRes.IconView_iconUnicode, -1);
        if (iconUnicode != -1) {
            String iconUniCodeString = IconViewUtils.getIconUnicode(iconUnicode);
            setText(iconUniCodeString);
        }
        // Recycled only after every attribute has been read.
        ta.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public final void setDefaultPadding() {
        setPadding(ViewUtils.convertDpToPx(getContext(), 1.0f));
    }

    public final void setDefaultTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (paint != null) {
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            // The radius is half the smaller side minus half the stroke, so the ring stays inside
            // the bounds. For example, width 48, height 40 and stroke 4 give min(24, 20) − 2 = 18,
            // and the stroke spans 16 to 20 from the center. The fill and the ring share this
            // radius.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth() / 2f, getHeight() / 2f) - strokeWidth / 2f, paint);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth() / 2f, getHeight() / 2f) - strokeWidth / 2f, paint);
        }

        // Called last so the glyph is drawn over the circle.
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    /**
     * Applies the same padding to all four sides.
     */
    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(final float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }
}
