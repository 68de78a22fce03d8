/*
 * Draws a translucent black layer over its whole area, then clears one rectangle to transparent,
 * leaving a see-through hole where setCutoutRect places it.
 */
package com.dranerex.podcastguru.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the whole view except one rectangle, which stays see-through (the intro overlay's hole
 * over the drawer's feedback button).
 */
public class CutoutView extends View {
    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cutoutRect = new RectF();

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 200 of 255, so roughly 78% dark.
        dimPaint.setColor(Color.argb(200, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A software layer gives CLEAR this view's own offscreen buffer to erase, so the hole
        // shows what lies beneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Converts position plus size to edges: (10, 20, 100, 50) becomes left 10, top 20, right 110,
     * bottom 70. invalidate redraws with the new hole.
     */
    public void setCutoutRect(int x, int y, int width, int height) {
        cutoutRect.set(x, y, x + width, y + height);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dim layer is drawn first so the following clear can cut the hole out of it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(cutoutRect, clearPaint);
    }
}
