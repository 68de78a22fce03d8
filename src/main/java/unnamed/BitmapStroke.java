/*
 * Annotation shape that draws a bitmap instead of a path. The constructor and setBitmap pass the
 * bitmap through BitmapTransforms.transform into the inherited image field. The draw callbacks
 * then render that image, a four-edge border and colored handles placed from the bounds object.
 */
package unnamed;

import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.DrawingUtility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

public class BitmapStroke extends AnnotationShape {
    public final Context context;

    public BitmapStroke(Bitmap bitmap, Context context) {
        super(-65536);

        this.context = context;

        // A null bitmap leaves the inherited image and image mode untouched; only a non-null one
        // switches the shape into image mode.
        if (bitmap != null) {
            image = BitmapTransforms.transform(bitmap, 18, context);
            setImageMode(true);
        }
    }

    @Override // unnamed.AnnotationShape
    public Path getPath(ai.belmetor.chat.annotation.b bounds) {
        return null;
    }

    @Override // unnamed.AnnotationShape
    public void applyBounds(ai.belmetor.chat.annotation.b source, ai.belmetor.chat.annotation.b target, boolean flag) {
        target.l(source);
    }

    @Override // unnamed.AnnotationShape
    public void drawHandles(Canvas canvas, ai.belmetor.chat.annotation.b bounds, ControlHandle[] handles) {
        PointF[] points = bounds.m();
        // Handle i is centred on point i, so the point array must hold at least as many points as
        // there are handles. The primary color is read from SettingsManager on every draw.
        for (int i = 0; i < handles.length; i++) {
            handles[i].setCenter(points[i]);
            handles[i].setColor(SettingsManager.getInstance().getPrimaryColor());
            handles[i].draw(canvas);
        }
    }

    @Override // unnamed.AnnotationShape
    public void drawBorder(Canvas canvas, PointF pointF, PointF pointF2, PointF pointF3, PointF pointF4) {
        // Edges join corners 1-2, 1-4, 2-3 and 3-4, which closes a quadrilateral when the corners
        // are given in order around it.
        DrawingUtility.drawLine(canvas, pointF, pointF2, borderPaint);
        DrawingUtility.drawLine(canvas, pointF, pointF4, borderPaint);
        DrawingUtility.drawLine(canvas, pointF2, pointF3, borderPaint);
        DrawingUtility.drawLine(canvas, pointF3, pointF4, borderPaint);
    }

    @Override // unnamed.AnnotationShape
    public void drawImage(Canvas canvas, Bitmap bitmap, float minX, float minY) {
        canvas.drawBitmap(bitmap, minX, minY, null);
    }

    /**
     * Unlike the constructor, this never calls setImageMode, and a null bitmap keeps the current
     * image.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            image = BitmapTransforms.transform(bitmap, 18, context);
        }
    }
}
