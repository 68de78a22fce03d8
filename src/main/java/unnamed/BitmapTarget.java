/*
 * Glide target of a fixed size that keeps the last delivered Bitmap and exposes ready and failed
 * flags for callers to poll. Starting a load resets both flags, and clearing also drops the
 * bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapTarget extends CustomTarget<Bitmap> {

    public Bitmap bitmap;
    public boolean ready;
    public boolean failed;

    public BitmapTarget(int width, int height) {
        super(width, height);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        setResource(resource, transition);
    }

    /**
     * Can also be called directly. The transition argument is not used.
     */
    public void setResource(Bitmap resource,
            Transition<? super Bitmap> transition) {
        bitmap = resource;
        ready = true;
        failed = false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isFailed() {
        return failed;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        ready = false;
        failed = false;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        ready = false;
        failed = true;
        // With no error drawable, the previous bitmap stays in place, so failure shows only
        // through isFailed and not through getBitmap.
        if (errorDrawable != null) {
            bitmap = DrawableBitmapUtils.toBitmap(errorDrawable);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        ready = false;
        failed = false;
        bitmap = null;
    }
}
