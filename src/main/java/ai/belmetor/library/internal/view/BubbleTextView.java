package ai.belmetor.library.internal.view;

import ai.belmetor.library.util.DrawingUtility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view drawn as a rounded bubble with an arrow pointing to the right.
 */
public class BubbleTextView extends AppCompatTextView {

    /**
     * Arrow length in dp. The padding and corner radius derive from it, so they all scale
     * together.
     */
    private static final float ARROW_LENGTH_DP = 7f;
    private float cornerRadius;
    private float arrowLengthPx;
    private RectF rectF;
    private Paint paint;
    private PointF arrowSidePoint;
    private PointF arrowTopPoint;
    private PointF arrowBottomPoint;
    private Path arrowPath;
    private int lastScreenWidth = -1;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);

        rectF = new RectF();
        // Paint used to fill both the bubble body and the arrow
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.FILL);

        arrowLengthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, ARROW_LENGTH_DP, getContext().getResources()
                        .getDisplayMetrics());

        // The corner radius is half the arrow length
        // so it makes a nice smooth join with the main body.
        cornerRadius = arrowLengthPx / 2;

        // At density 2 the arrow is 14 px, giving top and bottom padding 14, left 21 and right 35.
        int padding = (int) arrowLengthPx;
        double horizontalPadding = 1.5 * arrowLengthPx;
        // The right side also leaves room for the arrow.
        setPadding((int) horizontalPadding, padding, (int) (horizontalPadding + arrowLengthPx), padding);

        arrowSidePoint = new PointF();
        arrowTopPoint = new PointF();
        arrowBottomPoint = new PointF();
        arrowPath = new Path();
    }

    /**
     * Caps the width at 70% of the display width, so 1080 px gives 756. Caching the width means
     * setMaxWidth runs again only when the display width changes.
     */
    private void updateMaxWidth() {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        if (screenWidth != lastScreenWidth) {
            setMaxWidth((int) (screenWidth * 0.7f));
            lastScreenWidth = screenWidth;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw the main body of the bubble.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // Draw the arrow.
        canvas.drawPath(arrowPath, paint);

        // This runs after the bubble is filled so the text paints on top of it.
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This runs before super.onMeasure so the current cap applies to this pass.
        updateMaxWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        setMeasuredDimension(width, height);

        // Set the rect to cover the left area not taken by the arrow.
        rectF.right = width - arrowLengthPx;
        // Left and top stay at 0, so the body starts at the view's origin.
        rectF.bottom = height;

        // Now calculate the 3 points needed for the arrow.
        arrowSidePoint.x = width;
        // The arrow tip sits on the right edge, halfway down the body.
        arrowSidePoint.y = rectF.centerY();

        float hyp = (float) (arrowLengthPx / Math.cos(45));

        DrawingUtility.pointOnCircle(hyp, 225, arrowSidePoint, arrowTopPoint);
        DrawingUtility.pointOnCircle(hyp, 135, arrowSidePoint, arrowBottomPoint);

        // This centers the arrow vertically along the side of the rectangle.
        arrowPath.reset();
        arrowPath.moveTo(arrowTopPoint.x, arrowTopPoint.y);
        arrowPath.lineTo(arrowSidePoint.x, arrowSidePoint.y);
        arrowPath.lineTo(arrowBottomPoint.x, arrowBottomPoint.y);
        arrowPath.close();
    }
}
