package ai.belmetor.library.instacapture.screenshot.pixelcopy;

import ai.belmetor.library.instacapture.screenshot.FieldHelper;
import ai.belmetor.library.instacapture.screenshot.RootViewInfo;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Paints windows stacked above the activity's own window (dialogs, popups) onto a bitmap that
 * already holds the activity's pixels.
 */
public abstract class ViewRootCapture {
    public static void drawRootViews(Activity activity, Bitmap outBitmap) {
        if (activity == null) {
            return;
        }

        // A null or empty list leaves outBitmap untouched.
        List<RootViewInfo> rootViewsInfo = FieldHelper.getRootViews(activity, null);
        if (rootViewsInfo == null || rootViewsInfo.isEmpty()) {
            return;
        }

        try {
            Canvas canvas = new Canvas(outBitmap);

            // Find the activity's own window from the top down, then paint the windows above it
            // from the bottom up so higher windows land on top
            int start = 0;
            for (int i = rootViewsInfo.size() - 1; i >= 0; i--) {
                // Only entries after the base application window in the list are drawn; the first
                // one of that type from the top marks where drawing starts.
                if (rootViewsInfo.get(i).getLayoutParams().type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    start = i + 1;
                    break;
                }
            }
            for (int i = start; i < rootViewsInfo.size(); i++) {
                RootViewInfo info = rootViewsInfo.get(i);
                if (info.isOverlayViews()) {
                    // The dim goes down before the overlay view, so it darkens what lies beneath
                    // the overlay but not the overlay itself.
                    drawDimOverlay(canvas, info);
                    drawOverlayViewOnMainThread(canvas, info);
                }
            }
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Something went wrong while getting root views", e);
        }
    }

    private static void drawOverlayViewOnMainThread(Canvas canvas, RootViewInfo info)
            throws InterruptedException, ExecutionException {

        View rootView = info.getView();
        // A window that has not been laid out has nothing to draw.
        if (rootView.getWidth() == 0 || rootView.getHeight() == 0) {
            return;
        }

        canvas.save();
        // Moves the origin to the window's offset so the view draws at its position on screen; the
        // restore below undoes it so offsets do not add up across windows.
        canvas.translate(info.getRect().left, info.getRect().top);

        // The view is drawn on the main thread; wait until it has finished
        PoolProvider.submitMainThreadTask(() -> drawView(info, canvas)).get();

        canvas.restore();
    }

    /**
     * Scales dimAmount to an 8-bit alpha of black, e.g. 0.6 gives (int) 153.0 = 153. Windows without
     * the dim-behind flag, or with values above 1.0, draw nothing.
     */
    public static void drawDimOverlay(Canvas canvas, RootViewInfo info) {
        WindowManager.LayoutParams layoutParams = info.getLayoutParams();
        float pixelAmount = layoutParams.dimAmount;

        if ((layoutParams.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0
                && pixelAmount <= 1.0f) {
            int alpha = (int) (pixelAmount * 255);
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
    }

    /**
     * Returns null only so it fits the task signature that get() waits on.
     */
    private static Object drawView(RootViewInfo info, Canvas canvas) {
        View view = info.getView();
        view.draw(canvas);

        return null;
    }
}
