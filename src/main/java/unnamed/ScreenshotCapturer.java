/*
 * Draws the decor view of the current target activity into a bitmap on the main thread and saves
 * it as a PNG in the app's cache. It reports the file's Uri or the error through the Callback, and
 * both callback methods run on the main thread.
 */
package unnamed;

import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a screenshot of the app's screen in front into the cache folder.
 */
public class ScreenshotCapturer {
    public interface Callback {
        void onCaptured(Uri uri);

        void onCaptureFailed(Throwable throwable);
    }

    public static void capture(Callback callback) {
        PoolProvider.postMainThreadTask(() -> {
            try {
                Activity activity = BelmetorInternalTrackingDelegate.getInstance().getTargetActivity();
                if (activity == null) {
                    throw new IllegalStateException("No screen to capture");
                }
                View view = activity.getWindow().getDecorView();
                // Clamping each side to at least 1 lets createBitmap succeed before layout, while
                // the view still measures 0 by 0.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File directory = new File(activity.getCacheDir(), "belmetor_screenshots");
                directory.mkdirs();
                // A millisecond timestamp keeps successive captures in separate files.
                File file = new File(directory, "screenshot-" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                callback.onCaptured(Uri.fromFile(file));
            } catch (Exception e) {
                callback.onCaptureFailed(e);
            }
        });
    }
}
