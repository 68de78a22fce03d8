/*
 * One step of a bitmap pipeline, returning the bitmap the next step receives.
 */
package ai.belmetor.library.sessionreplay.bitmap.operations;

import android.graphics.Bitmap;

public interface BitmapOperation {
    Bitmap apply(Bitmap bitmap);
}
