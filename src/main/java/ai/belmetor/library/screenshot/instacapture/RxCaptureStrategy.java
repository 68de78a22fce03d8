package ai.belmetor.library.screenshot.instacapture;

import kotlin.collections.ArraysKt;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import com.dranerex.podcastguru.R;
import ai.belmetor.library.instacapture.screenshot.ScreenshotTaker;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

import kotlin.Pair;
import kotlin.ResultKt;

public final class RxCaptureStrategy implements CaptureStrategy {
    public static final RxCaptureStrategy INSTANCE = new RxCaptureStrategy();

    private RxCaptureStrategy(){}
    @Override
    public void capture(Activity activity, CapturingCallback callback) {
        // A null argument throws before the try, so it never reaches the callback.
        activity.getClass();callback.getClass();

        String tag = "BELMETOR-Core";
        Object result;
        try {
            List ignored = ArraysKt.toMutableList(CoreServiceLocator.getIgnoredViewsIds());
            // List.remove(Object) removes only the first occurrence of the floating button id.
            // That id is then no longer in the ignored list for this capture.
            ignored.remove(Integer.valueOf(R.id.instabug_floating_button));

            Pair capture = ScreenshotTaker.takeScreenshot(activity, CollectionsKt.toIntArray(ignored));
            // A null pair yields a null bitmap.
            result = capture != null ? (Bitmap) capture.getSecond() : null;
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }

        if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
            BelmetorSDKLogger.v(tag, "something went wrong while capturing screenshot using rxjava");
        }

        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            callback.onCapturingFailure(error);
        }

        Bitmap bitmap = (Bitmap) (!(result instanceof Result.Failure) ? result : null);
        // Success is reported only for a non-null bitmap. If takeScreenshot returned null, neither
        // callback method is called.
        if (bitmap != null) {
            callback.onCapturingSuccess(bitmap);
        }
    }
}
