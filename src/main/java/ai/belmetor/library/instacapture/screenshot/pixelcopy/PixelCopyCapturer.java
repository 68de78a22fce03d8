/*
 * Captures an activity's window into a bitmap with PixelCopy and returns the result as a one-item
 * stream. The chain first sizes and allocates the bitmap on the IO scheduler, then hides the views
 * whose ids are listed as ignored, then requests the copy on the IO scheduler, with the result
 * delivered on the shared PixelCopy handler thread. On success, overlay windows may be painted on
 * top, the hidden views get their old visibility back, and the bitmap is emitted. On failure the
 * bitmap is recycled, the error is emitted, and the hidden views are still restored. When settings
 * enable it, a SurfaceView's content is then merged in.
 */
package ai.belmetor.library.instacapture.screenshot.pixelcopy;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.instacapture.exception.ScreenCapturingFailedException;
import ai.belmetor.library.instacapture.utility.ActivityRootUtils;
import ai.belmetor.library.instacapture.utility.SystemMemoryUtils;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Pair;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.Callback2;
import unnamed.Emitter;
import unnamed.UntypedMapper;
import unnamed.Observable;
import unnamed.SchedulerProvider;
import unnamed.Schedulers;
import unnamed.Single;

public abstract class PixelCopyCapturer {
    /**
     * ignoredViews may be null, in which case nothing is hidden.
     */
    public static Observable captureScreenshot(Activity activity, int[] ignoredViews) {
        return buildCaptureChain(activity, ignoredViews).toObservable();
    }

    /**
     * displayId is not read; drawing depends only on the activity's root views.
     */
    private static void drawOverlays(Activity activity, int displayId, Bitmap screenBitmap) {
        ViewRootCapture.drawRootViews(activity, screenBitmap);
    }

    /**
     * This is reached from the PixelCopy handler thread or from the capture chain, so the views
     * are restored in a task posted with PoolProvider.postMainThreadTask rather than being touched
     * there.
     */
    private static void restoreVisibilityOnMainThread(HashMap hiddenViews) {
        PoolProvider.postMainThreadTask(() -> restoreVisibility(hiddenViews));
    }

    public static void restoreHiddenViews(HashMap hiddenViews) {
        restoreVisibilityOnMainThread(hiddenViews);
    }

    public static void drawOverlaysOnCapture(Activity activity, int displayId, Bitmap screenBitmap) {
        drawOverlays(activity, displayId, screenBitmap);
    }

    /**
     * Pairs the bitmap with the previous visibility of each view that was hidden. If hiding
     * throws, including OutOfMemoryError, the problem is reported as non-fatal and an empty map is
     * paired instead, so the capture goes on with nothing to restore.
     */
    private static Pair hideIgnoredViews(Activity activity, int[] ignoredViews, Bitmap bitmap) {
        Bitmap b = bitmap;
        HashMap hiddenViews;
        try {
            hiddenViews = hideViews(activity, ignoredViews);
        } catch (OutOfMemoryError | Exception outOfMemoryError) {
            IBGDiagnostics.reportNonFatal(
                    outOfMemoryError,
                    outOfMemoryError.getMessage() != null ? "Something went wrong while hide Ignored Views " : "");
            hiddenViews = new HashMap<>();
        }
        return new Pair(b, hiddenViews);
    }

    /**
     * The Single emits only when the PixelCopy listener reports back, or fails at once if the
     * request throws.
     */
    private static Callback2 requestCapture(Activity activity, Pair pair) {
        return Single.create(emitter -> performPixelCopy(pair, activity, emitter));
    }

    private static UntypedMapper createCaptureMapper(Activity activity) {
        return pair -> requestCapture(activity, (Pair) pair);
    }

    private static void performPixelCopy(Pair pair, Activity activity, Emitter emitter) {
        Bitmap first = (Bitmap) pair.first;
        HashMap second = (HashMap) pair.second;
        try {
            requestPixelCopy(
                    activity,
                    activity.getWindow(),
                    first,
                    createCopyListener(emitter, first, activity, second));
        } catch (OutOfMemoryError | Exception ex) {
            first.recycle();
            emitter.onError(ex);
            restoreHiddenViews(second);
        }
    }

    private static PixelCopy.OnPixelCopyFinishedListener createCopyListener(
            Emitter emitter,
            Bitmap bitmapToDrawOn,
            Activity activity,
            HashMap hiddenViews) {
        // On resultCode 0 the overlays are painted before the views are restored and the bitmap is
        // emitted, so the emitted bitmap already contains them. Any other code recycles the
        // bitmap, logs it, emits an exception naming the code, and then restores the views.
        return new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int resultCode) {
                if (resultCode == 0) {
                    boolean shouldCaptureDialog = SettingsManager.getInstance().getShouldCaptureDialog();
                    if (shouldCaptureDialog) {
                        drawOverlaysOnCapture(activity, resultCode, bitmapToDrawOn);
                    }
                    restoreHiddenViews(hiddenViews);
                    emitter.onSuccess(bitmapToDrawOn);
                } else {
                    bitmapToDrawOn.recycle();
                    String message = "Something went wrong while capturing screenshot using PixelCopy.request resultCode: " + resultCode;
                    BelmetorSDKLogger.w("BELMETOR-Core", message);
                    emitter.onError(new Exception(message));
                    restoreHiddenViews(hiddenViews);
                }
            }
        };
    }

    /**
     * Each found view's current visibility is saved, keyed by the View, before it is set to GONE.
     * Ids with no matching view are skipped, and a null activity or array gives an empty map.
     */
    private static HashMap hideViews(Activity activity, int[] ignoredViews) {
        HashMap hiddenViews = new HashMap();
        if (activity != null && ignoredViews != null) {
            for (int viewId : ignoredViews) {
                View view = activity.findViewById(viewId);
                if (view != null) {
                    hiddenViews.put(view, view.getVisibility());
                    view.setVisibility(View.GONE);
                }
            }
        }
        return hiddenViews;
    }

    private static void requestPixelCopy(Activity activity,
                                         Window window, Bitmap bitmapToDrawOn,
                                         PixelCopy.OnPixelCopyFinishedListener onPixelCopyFinishedListener) {
        // The copy is requested only when the activity is alive and the decor view exists, is
        // attached and has a window token. Otherwise the listener is called directly with the
        // non-zero code 4, so the failure path runs at once on the calling thread.
        if (!activity.isFinishing() && !activity.isDestroyed() && window != null) {
            View currentDecorView = window.peekDecorView();
            if (currentDecorView != null && currentDecorView.isAttachedToWindow() && currentDecorView.getWindowToken() != null) {
                PixelCopy.request(window, bitmapToDrawOn, onPixelCopyFinishedListener, PixelCopyThread.getHandler());
            } else {
                onPixelCopyFinishedListener.onPixelCopyFinished(4);
            }
        } else {
            onPixelCopyFinishedListener.onPixelCopyFinished(4);
        }
    }

    /**
     * Sizes the bitmap from the root view's rect and estimates 4 bytes per pixel, using long math
     * so large sizes don't overflow. For example, 1080 x 2400 gives 10,368,000 bytes: below the
     * available memory this picks ARGB_8888, otherwise RGB_565 at half the bytes. A null rect, an
     * IllegalArgumentException from createBitmap (such as a zero width) or an OutOfMemoryError all
     * end in onError.
     */
    private static void createBitmap(Activity activity, Emitter emitter) {
        Rect topActivityRect = ActivityRootUtils.getRootViewRect(activity);
        if (topActivityRect == null) {
            emitter.onError(new ScreenCapturingFailedException("Activity is not visual or Top level window decor has not been created yet."));
        } else {
            int width = topActivityRect.width();
            int height = topActivityRect.height();
            long necessaryMemory = (long) width * (long) height * 4L;

            try {
                long availableMemory = SystemMemoryUtils.getAvailableMemory(activity);
                Bitmap bitmap;
                if (necessaryMemory < availableMemory) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                }
                emitter.onSuccess(bitmap);
            } catch (IllegalArgumentException | OutOfMemoryError ex) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Something went wrong while capturing " + ex.getMessage(), ex);
                emitter.onError(ex);
            }

        }
    }

    /**
     * Gives each recorded view its saved visibility back; a null or empty map does nothing.
     */
    private static void restoreVisibility(HashMap hiddenViews) {
        if (hiddenViews != null && hiddenViews.size() != 0) {
            Iterator iterator = hiddenViews.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                View view = (View) entry.getKey();
                Integer visibility = (Integer) entry.getValue();
                view.setVisibility(visibility);
            }

        }
    }

    /**
     * The order of steps: bitmap creation is subscribed on IO, the hiding map runs on the
     * SchedulerProvider scheduler, the copy runs after switching back to IO, and the optional
     * SurfaceView merge starts on the SchedulerProvider scheduler.
     */
    private static Single buildCaptureChain(Activity activity, int[] ignoredViews) {
        Single singleBuilder = Single.create(emitter -> createBitmap(activity, emitter));
        Single singleWitIOExecutor = singleBuilder.subscribeOn(Schedulers.getIo());
        Single singleWitObservingExecutor = singleWitIOExecutor.observeOn(SchedulerProvider.getScheduler());
        Single singleWithHidingIgnoredViews = singleWitObservingExecutor
                .map(bitmap -> hideIgnoredViews(activity, ignoredViews, (Bitmap) bitmap));
        Single singleWithIOExecutor = singleWithHidingIgnoredViews.observeOn(Schedulers.getIo());
        Single singleBase = singleWithIOExecutor.flatMap(createCaptureMapper(activity));

        // Read once when the chain is built, so a later settings change only affects chains built
        // after it.
        boolean shouldCaptureSurfaceView = SettingsManager.getInstance().shouldCaptureSurfaceView();
        
        return !shouldCaptureSurfaceView ? singleBase :
                singleBase.observeOn(SchedulerProvider.getScheduler())
                .flatMap(SurfaceViewCapturer.createSurfaceCapture(activity, Schedulers.getIo()));
    }
}
