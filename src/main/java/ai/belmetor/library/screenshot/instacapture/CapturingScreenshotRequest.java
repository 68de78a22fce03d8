/*
 * Runs one screenshot request. start() resolves a live activity, reports a CaptureException if
 * there is none, and reports a low-memory warning and stops if memory is low. Otherwise it submits
 * mask-rectangle collection in the background and starts the capture strategy right away. The
 * callback passed to the strategy waits on the masking future, paints each collected Rect onto the
 * captured bitmap, and forwards the result to the listener. Capture errors go straight to the
 * listener's failure method; masking errors go there wrapped in MaskingException.
 */
package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.instacapture.ActivityReferenceManager;
import kotlin.Result;
import ai.belmetor.library.internal.utils.memory.IBGLowMemroyWarning;
import ai.belmetor.library.screenshot.ScreenshotCaptor;
import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.memory.MemoryUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import kotlin.ResultKt;

public final class CapturingScreenshotRequest implements ScreenshotRequest {
    private final CapturingCallback listener;
    private final ActivityReferenceManager activityManager;
    private final CaptureStrategy strategy;
    private final MaskedRectsProvider maskProvider;

    /**
     * Returns true only after the failure has already been reported to the callback, so the caller
     * must return without reporting again.
     */
    private final boolean checkLowMemory(Activity activity, CapturingCallback callback) {
        if (MemoryUtils.isLowMemory(activity)) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't take initial screenshot due to low memory");
            callback.onCapturingFailure(new IBGLowMemroyWarning("Your activity is currently in low memory"));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Masking is submitted before capture begins, so rectangle collection can run while the
     * strategy captures. The returned future is handed to the callback, which waits on it.
     */
    private final void startMasking(Activity activity) {
        Future maskingFuture = this.maskProvider.submitMasking(activity);
        this.strategy.capture(activity, this.createCallback(maskingFuture));
    }

    private final CapturingCallback createCallback(final Future maskingFuture) {
        ScreenshotCaptor.CapturingCallback maskingCallback = new ScreenshotCaptor.CapturingCallback() {
            // Captures the request's listener once, when the callback is created. Both failure
            // paths end up at this same listener.
            ScreenshotCaptor.CapturingCallback listener = CapturingScreenshotRequest.this.getListener();

            @Override
            public void onCapturingFailure(Throwable throwable) {
                throwable.getClass();
                this.listener.onCapturingFailure(throwable);
            }

            @Override
            public void onCapturingSuccess(Bitmap bitmap) {
                bitmap.getClass();
                String tag = "BELMETOR-Core";
                Object maskedResult;
                //Used mask list to build a structured bitmap
                try {
                    // maskingFuture.get() blocks the thread that delivered the bitmap until
                    // collection finishes. Interruption, an execution failure inside the
                    // collector, or a bad cast all end up as a Result.Failure.
                    maskedResult = applyMasks(CapturingScreenshotRequest.this, bitmap, (List) maskingFuture.get());
                } catch (Throwable throwable) {
                    maskedResult = ResultKt.createFailure(throwable);
                }

                ScreenshotCaptor.CapturingCallback resultListener = this.listener;
                // Exactly one of success or failure reaches the listener for a given bitmap,
                // because maskedResult is either a Bitmap or a Result.Failure.
                if (!(maskedResult instanceof Result.Failure)) {
                    resultListener.onCapturingSuccess((Bitmap) maskedResult);
                }

                Throwable error = maskedResult instanceof Result.Failure ? ((Result.Failure) maskedResult).exception : null;
                if (error != null) {
                    BelmetorSDKLogger.w(tag, GenericExtKt.constructErrorMessage("couldn't mask bitmap", error));
                    // The underlying error stays attached as the cause, so the listener can tell
                    // masking failures apart from capture failures by type.
                    MaskingException maskingException = new MaskingException("Couldn't mask screenshot", error);
                    CapturingScreenshotRequest.this.getListener().onCapturingFailure(maskingException);
                }

            }
        };

        return maskingCallback;
    }

  /**
   * @param bitmap the captured screenshot
   * @param rects is the list of regions that should be masked with a solid color (currently black)
   * @return the same bitmap with the masks drawn over it
   */
    public static final Bitmap applyMasks(CapturingScreenshotRequest request, Bitmap bitmap, List rects) {

        // Static bridge used by the anonymous callback to reach the private drawMasks of the given
        // request.
        return request.drawMasks(bitmap, rects);
    }

    public CapturingScreenshotRequest(CapturingCallback listener, ActivityReferenceManager activityManager, CaptureStrategy strategy, MaskedRectsProvider maskProvider) {
        // Each constructor argument is null-checked through getClass(), so a null argument throws
        // NullPointerException immediately.
        listener.getClass();activityManager.getClass();strategy.getClass();maskProvider.getClass();

        this.listener = listener;
        this.activityManager = activityManager;
        this.strategy = strategy;
        this.maskProvider = maskProvider;
    }

    /**
     * Draws on the same bitmap it returns, so the caller's bitmap is changed in place. new Canvas
     * throws IllegalStateException for an immutable bitmap, and that surfaces to the listener as a
     * MaskingException. The default Paint fills in opaque black, and an empty rects list returns
     * the bitmap unchanged.
     */
    private final Bitmap drawMasks(Bitmap bitmap, List rects) {
        Canvas canvas = new Canvas(bitmap);
        Paint masks = new Paint();
        Iterator iterator = rects.iterator();

        while(iterator.hasNext()) {
            Rect rect = (Rect)iterator.next();
            canvas.drawRect(rect, masks);
        }

        //Now bitmap contains the masks drawn over the origin bitmap
        return bitmap;
    }
    public ActivityReferenceManager getActivity() {
        return this.activityManager;
    }

    public CapturingCallback getListener() {
        return this.listener;
    }

    public void start() {
        // The activity manager may return null here, for example when no usable activity is held,
        // and that case is reported as a CaptureException with no cause.
        Activity validatedActivity = this.getActivity().getValidatedActivity();
        if (validatedActivity == null) {
            CaptureException exception = new CaptureException("Can't capture screenshot due to null activity", null);
            this.getListener().onCapturingFailure((Throwable) exception);
            return;
        }

        Activity activity = validatedActivity;

        //A separate private method to check if it is safe to continue capturing the screenshot
        if (this.checkLowMemory(validatedActivity, this.getListener())) {
            return;
        }

        BelmetorSDKLogger.d("BELMETOR-Core", "start capture screenshot");

        // Only reached with a non-null activity and enough memory; from here on, all outcomes
        // arrive through the callback built in createCallback.
        this.startMasking(activity);
        return;
    }
}
