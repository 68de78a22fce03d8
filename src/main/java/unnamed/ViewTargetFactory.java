/*
 * Picks an ImageView target for a requested class. Exactly Bitmap gets a bitmap target and any
 * Drawable subclass gets a drawable target. Any other class goes to ErrorHelper.fail, and then
 * null is returned.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ViewTargetFactory {
    public ImageTarget buildTarget(ImageView imageView, Class cls) {
        if (Bitmap.class.equals(cls)) {
            return new BitmapImageTarget(imageView);
        }
        if (Drawable.class.isAssignableFrom(cls)) {
            return new DrawableImageTarget(imageView);
        }
        ErrorHelper.fail("Unhandled class: ", cls, ", try .as*(Class).transcode(ResourceTranscoder)");
        return null;
    }
}
