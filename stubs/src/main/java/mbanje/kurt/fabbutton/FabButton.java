/*
 * Draws a progress arc clockwise from the top over the image, only while progress lies strictly
 * between 0 and 100, inset by half the stroke width.
 */
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the FabButton library view: an icon with a progress ring that switches to the end
 * icon when progress reaches 100.
 */
public class FabButton extends AppCompatImageView {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private Drawable icon;
    private Drawable endIcon;
    private float progress;

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFF6200EE);
    }

    public void setIcon(Drawable icon, Drawable endIcon) {
        this.icon = icon;
        this.endIcon = endIcon;
        setImageDrawable(progress >= 100f ? endIcon : icon);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        setImageDrawable(progress >= 100f ? endIcon : icon);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0f && progress < 100f) {
            float inset = ringPaint.getStrokeWidth() / 2;
            ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(ringBounds, -90f, 360f * progress / 100f, false, ringPaint);
        }
    }
}
