/*
 * Draws a centred row of dots sized from the view's height, one per item, with the selected dot in
 * its own colour. Each setter stores its value and invalidates, so onDraw repaints with the
 * current colours, count and selection.
 */
package ai.belmetor.bug.view.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the selected one in its own colour.
 */
public class DotIndicator extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int selectedDotColor;
    public int unselectedDotColor;
    public int numberOfItems;
    public int selectedItem;

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedDotColor(int color) {
        selectedDotColor = color;
        invalidate();
    }

    public void setUnselectedDotColor(int color) {
        unselectedDotColor = color;
        invalidate();
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
        // Clamps the selection into the new range. For example, selection 4 with 3 items becomes
        // 2; with 0 items it becomes 0 and onDraw draws nothing.
        selectedItem = Math.min(selectedItem, Math.max(numberOfItems - 1, 0));
        invalidate();
    }

    public void setSelectedItem(int item, boolean animate) {
        selectedItem = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a quarter of the height and the centres sit four radii apart, leaving a
        // two-radius gap. For example, width 200 and height 20 give radius 5 and step 20; for 3
        // dots, start is (200 - 40) / 2 = 80, so the centres are at 80, 100 and 120.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float start = (getWidth() - step * (numberOfItems - 1)) / 2f;
        for (int i = 0; i < numberOfItems; i++) {
            paint.setColor(i == selectedItem ? selectedDotColor : unselectedDotColor);
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
