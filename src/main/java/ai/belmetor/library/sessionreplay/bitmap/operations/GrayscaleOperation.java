/*
 * Desaturates a bitmap when the configuration's steps mode is 2 and otherwise returns the input
 * unchanged, reading the mode on each call.
 */
package ai.belmetor.library.sessionreplay.bitmap.operations;

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

public final class GrayscaleOperation implements BitmapOperation {

    @NonNull
    private final SessionReplayConfigurations settings;

    public GrayscaleOperation(@NonNull SessionReplayConfigurations settings) {
        this.settings = settings;
    }

    @NonNull
    @Override
    public Bitmap apply(@NonNull Bitmap bitmap) {
        return settings.getEffectiveStepsMode() == 2
                ? toGrayscale(bitmap)
                : bitmap;
    }

    @NonNull
    private final Bitmap toGrayscale(@NonNull Bitmap bitmap) {
        // The copy is ARGB_8888 at the source's size, whatever the source config, and drawing
        // through a zero-saturation color matrix turns each pixel gray. The source is not recycled
        // here, so the caller holds both bitmaps.
        Bitmap grayscaleBitmap = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(grayscaleBitmap);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));

        canvas.drawBitmap(bitmap, 0, 0, paint);

        return grayscaleBitmap;
    }
}
