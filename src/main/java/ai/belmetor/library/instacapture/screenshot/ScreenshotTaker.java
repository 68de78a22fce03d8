package ai.belmetor.library.instacapture.screenshot;

import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.FutureTask;

import kotlin.Pair;

/**
 * Draws an activity's windows into one bitmap: its own window, then the windows above it
 * (dialogs, popups) each at its place on screen, with the dim they cast.
 */
public final class ScreenshotTaker {
    private ScreenshotTaker() {}

    /**
     * Returns the root views drawn and the bitmap, or null when the activity has no laid-out
     * window yet. Drawing happens on the main thread; a caller on another thread waits for it.
     */
    public static Pair<List<RootViewInfo>, Bitmap> takeScreenshot(final Activity activity, int[] ignoredViewsIds) throws Exception {
        final List<RootViewInfo> roots = FieldHelper.getRootViews(activity, ignoredViewsIds);
        View decor = activity.getWindow() != null ? activity.getWindow().peekDecorView() : null;
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return null;
        }
        final View decorView = decor.getRootView();
        final int[] origin = new int[2];
        decorView.getLocationOnScreen(origin);
        final Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        FutureTask<Void> draw = new FutureTask<>(() -> {
            Canvas canvas = new Canvas(bitmap);
            decorView.draw(canvas);
            for (RootViewInfo info : roots) {
                if (info.getView() == decorView || !info.isOverlayViews()
                        || info.getView().getWidth() == 0 || info.getView().getHeight() == 0) {
                    continue;
                }
                WindowManager.LayoutParams params = info.getLayoutParams();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
                }
                canvas.save();
                canvas.translate(info.getLeft() - origin[0], info.getTop() - origin[1]);
                info.getView().draw(canvas);
                canvas.restore();
            }
            return null;
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            draw.run();
        } else {
            PoolProvider.postMainThreadTask(draw);
        }
        draw.get();
        return new Pair<>(roots, bitmap);
    }
}
