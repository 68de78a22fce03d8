package ai.belmetor.library.sessionreplay.bitmap.operations;

import android.graphics.Bitmap;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.TuplesKt;
import kotlin.ranges.RangesKt;

/**
 * Shrinks bitmaps to a quarter size but keeps them from falling below minSize.
 */
public final class BitmapScaler implements BitmapOperation {
    private final int minSize;

    public BitmapScaler(int minSize) {
        this.minSize = minSize;
    }

    // Bit 1 of defaultsMask selects the default minimum size of 400.
    public BitmapScaler(int minSize, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? 400 : minSize);
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        Pair sizePair = computeTargetSize(bitmap.getWidth(), bitmap.getHeight());
        int width = ((Number) sizePair.getFirst()).intValue();
        int height = ((Number) sizePair.getSecond()).intValue();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private Pair computeTargetSize(int width, int height) {
        double scale = 0.25;
        double targetWidth = width * scale;
        double targetHeight = scale * height;

        // For example, 2000×4000 becomes 500×1000 and is kept when minSize is 400. When either
        // side falls below minSize, minSize divided by RangesKt.coerceAtMost(width, height) is used as the factor
        // instead.
        if (targetWidth < minSize || targetHeight < minSize) {
            double factor = (double) minSize / RangesKt.coerceAtMost(width, height);
            targetWidth = width * factor;
            targetHeight = height * factor;
        }

        // Casting to int truncates the fractional pixels.
        return TuplesKt.to((int) targetWidth, (int) targetHeight);
    }
}
