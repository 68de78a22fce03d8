/*
 * Bridges the bitmap loader back to the UI thread: each decoded bitmap is wrapped, together with
 * this callback, in an ImageSetRunnable and posted to the main thread.
 */
package ai.belmetor.chat.ui.chat;

import ai.belmetor.library.util.BitmapUtils;
import ai.belmetor.library.util.threading.PoolProvider;

import android.graphics.Bitmap;

public class BitmapReadyCallback implements BitmapUtils.OnBitmapReady {

    public final ImageLoadTask task;

    public BitmapReadyCallback(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        PoolProvider.postMainThreadTask(new ImageSetRunnable(this, bitmap));
    }

    @Override
    public void onBitmapFailedToLoad() {
    }
}
