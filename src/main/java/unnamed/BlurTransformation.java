/*
 * Blurs a bitmap in two steps. It first draws the bitmap shrunk by the sampling factor into a
 * pooled ARGB_8888 bitmap, then blurs that smaller copy with RenderScriptBlur, and falls back to
 * FastBlur's stack blur when RenderScript throws. Equality, hashing and the disk cache key all
 * depend on radius and sampling.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import java.security.MessageDigest;

public class BlurTransformation extends BaseBitmapTransformation {
    private static final int VERSION = 1;
    private static final String ID = "jp.wasabeef.glide.transformations.BlurTransformation." + VERSION;

    public final int radius;
    public final int sampling;

    public BlurTransformation(int radius) {
        this(radius, 1);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(Context context, BitmapRecycler pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division sets the output size. For example, a 1001x600 source with sampling 4
        // gives a 250x150 bitmap, and the remainder is dropped. Sampling must be nonzero, or this
        // division throws ArithmeticException.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        copyProperties(toTransform, bitmap);

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling makes a draw at full source size land inside the
        // smaller bitmap, and the filter flag smooths that downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        try {
            bitmap = RenderScriptBlur.blur(context, bitmap, radius);
        } catch (RSRuntimeException e) {
            bitmap = FastBlur.stackBlur(bitmap, radius, true);
        }

        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: radius 25 and sampling 2 add 25000 + 20 = 25020 to the fixed base.
        return 737513610 + radius * 1000 + sampling * 10;
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(CacheKey.CHARSET));
    }
}
