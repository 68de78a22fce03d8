/*
 * Base class whose image-binding method does nothing unless a subclass overrides it.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

public abstract class ImageBindingHook
{
    public void bindImage(Context context, Glide glide, ImageTarget target) {
    }
}
