/*
 * Merges the content of a SurfaceView into a screen bitmap that has already been captured.
 * createSurfaceCapture gives the mapper used by the capture chain. That mapper searches the
 * window's decor view for the first SurfaceView and, if there is none, passes the screen bitmap on
 * unchanged. Otherwise a bitmap the size of the surface is allocated and its position on screen is
 * read. PixelCopy then fills that bitmap on the shared PixelCopy handler, and it is drawn onto the
 * screen bitmap at that position. Any error along the way falls back to the screen bitmap without
 * the merge.
 */
package ai.belmetor.library.instacapture.screenshot.pixelcopy;

import kotlin.Pair;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import unnamed.Callback2;
import unnamed.Emitter;
import unnamed.UntypedMapper;
import unnamed.Scheduler3;
import unnamed.Single;
import unnamed.Tuples;
import kotlin.jvm.functions.Function1;

public abstract class SurfaceViewCapturer {
  /**
   * Returns the view's top-left corner on screen as {x, y}.
   */
  public static final int[] getViewLocation(View view) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    return location;
  }

  private static final Callback2 captureSurfaceOrFallback(Activity activity,
      Scheduler3 ioScheduler, Bitmap screenBitmap) {
    SurfaceView surfaceView = findSurfaceView(activity.getWindow().getDecorView());
    if (surfaceView == null) {
      return Single.just(screenBitmap);
    } else {
      Single surfaceCapture = captureSurfaceView(surfaceView, screenBitmap, ioScheduler);
      return surfaceCapture == null ? Single.just(screenBitmap) : surfaceCapture;
    }
  }

  /**
   * Allocation runs where the chain is subscribed, then it switches to ioScheduler for the copy
   * and the drawing. onErrorReturnItem replaces any error, whether from allocation, the copy or
   * the drawing, with screenBitmap, so callers get a bitmap either way.
   */
  public static final Single captureSurfaceView(final SurfaceView surfaceView, final Bitmap screenBitmap, Scheduler3 ioScheduler) {
    Function1 pairToCapture = new Function1() {
      public final Callback2 toSingle(Pair pair) {
        return SurfaceViewCapturer.captureSurfaceWithPair(pair, surfaceView);
      }

      @Override
      public Object invoke(Object p1) {
        return this.toSingle((Pair) p1);
      }
    };
    Function1 pairToBitmap = new Function1() {
      public final Bitmap toBitmap(Pair pair) {
        SurfaceViewCapturer.drawSurfaceOnBitmap(pair, screenBitmap);
        return screenBitmap;
      }

      @Override
      public Object invoke(Object p1) {
        return this.toBitmap((Pair) p1);
      }
    };
    final Single single = Single.create(emitter -> createBitmapAndLocation(surfaceView, screenBitmap, emitter))
            .observeOn(ioScheduler)
            .flatMap(p0 -> (Callback2) pairToCapture.invoke(p0))
            .map(p0 -> (Bitmap) pairToBitmap.invoke(p0))
            .onErrorReturnItem(screenBitmap);

    return single;
  }

  public static final UntypedMapper createSurfaceCapture(final Activity activity, final Scheduler3 ioScheduler) {
    return screenBitmap -> captureSurfaceOrFallback(activity, ioScheduler, (Bitmap) screenBitmap);
  }

  public static final Single captureSurfaceWithPair(final Pair pair, final SurfaceView surfaceView) {
        Single single = Single.create(emitter -> copySurfacePixels(pair, surfaceView, emitter));
        return single;
    }

  /**
   * On a throw the surface bitmap is recycled and the error is reported before it is emitted. The
   * screen bitmap is left alone so it can serve as the fallback.
   */
  private static final void copySurfacePixels(Pair pair, SurfaceView surfaceView, Emitter emitter) {
    Bitmap surfaceBitmap = (Bitmap) pair.getFirst();
    int[] location = (int[]) pair.getSecond();
    try {
      requestSurfacePixelCopy(surfaceView, surfaceBitmap, createSurfaceCopyListener(emitter, surfaceBitmap, location));
    } catch (Throwable throwable) {
      String message = throwable.getMessage();
      IBGDiagnostics.reportNonFatal(throwable, "Error capturing SurfaceView: ".concat(message == null ? "" : message));
      surfaceBitmap.recycle();
      emitter.onError(throwable);
    }
  }

  /**
   * DST_ATOP keeps the screen bitmap's pixels where they are opaque and lets the surface pixels
   * show only where the screen capture is transparent, inside the surface's rectangle at location
   * (x, y).
   */
  public static final void drawSurfaceOnBitmap(Pair pair, Bitmap screenBitmap) {
    Bitmap surfaceBitmap = (Bitmap) pair.getFirst();
    int[] location = (int[]) pair.getSecond();

    Paint paint = new Paint();
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

    Canvas canvas = new Canvas(screenBitmap);
    canvas.drawBitmap(surfaceBitmap, location[0], location[1], paint);
  }

  public static final void requestSurfacePixelCopy(SurfaceView surfaceView, Bitmap screenBitmap, PixelCopy.OnPixelCopyFinishedListener onCopyArmedListener) {
    SurfaceHolder holder = surfaceView.getHolder();
    Surface surface = holder != null ? holder.getSurface() : null;
    // The copy runs only if the view is attached and its surface exists and is valid. Otherwise
    // the listener gets the non-zero code 4 at once, which fails the Single.
    if (surfaceView.isAttachedToWindow() && surface != null && surface.isValid()) {
      PixelCopy.request(surfaceView, screenBitmap, onCopyArmedListener, PixelCopyThread.getHandler());
    } else {
      onCopyArmedListener.onPixelCopyFinished(4);
    }
  }

  /**
   * Searches depth-first in pre-order, visiting children by index. It returns the first
   * SurfaceView it meets, ignores any later ones, and returns null if there is none.
   */
  public static final SurfaceView findSurfaceView(View view) {
    if (view instanceof SurfaceView) {
      return (SurfaceView) view;
    } else {
      if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        int index = 0;

          for (int childCount = viewGroup.getChildCount(); index < childCount; ++index) {
              View child = viewGroup.getChildAt(index);
              SurfaceView found = findSurfaceView(child);
              if (found != null) {
                  return found;
              }
          }
      }

      return null;
    }
  }

  public static final PixelCopy.OnPixelCopyFinishedListener createSurfaceCopyListener(Emitter emitter, Bitmap screenBitmap, int[] location) {
    return new PixelCopy.OnPixelCopyFinishedListener() {
      @Override
      public final void onPixelCopyFinished(int resultCode) {
        if (resultCode != 0) {
          screenBitmap.recycle();
          String message = "Error capturing SurfaceView via PixelCopy.request, resultCode: " + resultCode;
          BelmetorSDKLogger.e("BELMETOR-Core", message);
          emitter.onError(new Exception(message));
        } else {
          emitter.onSuccess(Tuples.pairOf(screenBitmap, location));
        }

      }
    };
  }

  /**
   * The bitmap uses the SurfaceView's current width and height and the screen bitmap's config, or
   * RGB_565 when that config is null. A zero-sized view makes createBitmap throw, which is logged
   * and emitted as an error, so the fallback applies.
   */
  private static final void createBitmapAndLocation(SurfaceView surfaceView, Bitmap screenBitmap, Emitter emitter) {
    try {
      int[] location = getViewLocation(surfaceView);

      int w = surfaceView.getWidth();
      int h = surfaceView.getHeight();
      Bitmap.Config config = screenBitmap.getConfig();
      if (config == null) {
        config = Bitmap.Config.RGB_565;
      }
      Bitmap surfaceBitmap = Bitmap.createBitmap(w, h, config);
      emitter.onSuccess(Tuples.pairOf(surfaceBitmap, location));
    } catch (Throwable throwable) {
      String errorMessage = throwable.getMessage();
      String message = "Something went wrong while capturing surfaceView ".concat(errorMessage == null ? "" : errorMessage);
      BelmetorSDKLogger.e("BELMETOR-Core", message, throwable);
      emitter.onError(throwable);
    }
  }
}
