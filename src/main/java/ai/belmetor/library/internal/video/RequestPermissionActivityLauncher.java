package ai.belmetor.library.internal.video;

import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;

/**
 * Asks the user, over the given activity, for permission to capture the screen (the system's
 * MediaProjection consent), and on consent captures the screen once and hands the bitmap to the
 * callback. The request runs in a headless fragment added to the activity, so no activity of
 * its own has to be declared.
 */
public final class RequestPermissionActivityLauncher {
    private static final String FRAGMENT_TAG = "ibg_media_projection_request";
    private static final int REQUEST_CODE = 2030;

    private RequestPermissionActivityLauncher() {
    }

    /**
     * @param isVideo      true to ask for a screen recording rather than a screenshot; recordings
     *                     are not started from here, so such a request fails the callback
     * @param isScreenshot true to capture a screenshot once the user consents
     */
    public static void start(Activity activity, boolean isVideo, boolean isScreenshot, CapturingCallback callback) {
        if (isVideo || !isScreenshot) {
            callback.onCapturingFailure(new UnsupportedOperationException("Only screenshots can be requested through media projection here"));
            return;
        }
        if (activity.isFinishing()) {
            callback.onCapturingFailure(new IllegalStateException("Activity is finishing"));
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Starts the consent screen when created and captures once the result arrives; it removes
     * itself either way.
     */
    public static final class RequestFragment extends Fragment {
        CapturingCallback callback;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created by the system after the request that made it is gone.
                removeSelf();
                return;
            }
            MediaProjectionManager manager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (manager == null) {
                fail(new IllegalStateException("No media projection service"));
                return;
            }
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Activity activity = getActivity();
            removeSelf();
            if (callback == null || activity == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK || data == null) {
                fail(new SecurityException("Screen capture permission was not granted"));
                return;
            }
            if (!MediaProjectionHelper.INSTANCE.isMediaProjectionServiceAvailable(activity)) {
                fail(new IllegalStateException("The media projection foreground service permission is not declared"));
                return;
            }
            try {
                MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                MediaProjection projection = manager.getMediaProjection(resultCode, data);
                if (projection == null) {
                    fail(new IllegalStateException("No media projection granted"));
                    return;
                }
                captureOnce(activity, projection, callback);
            } catch (Exception e) {
                fail(e);
            }
        }

        private void fail(Throwable throwable) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Media projection screenshot failed: " + throwable.getMessage());
            CapturingCallback current = callback;
            callback = null;
            removeSelf();
            if (current != null) {
                current.onCapturingFailure(throwable);
            }
        }

        private void removeSelf() {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Mirrors the screen into an image reader, turns the first frame into a bitmap of the
     * screen's size and stops the projection.
     */
    private static void captureOnce(Activity activity, final MediaProjection projection, final CapturingCallback callback) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        final Handler handler = new Handler(Looper.getMainLooper());
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // From API 34 a callback must be registered before the virtual display is created.
        projection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        final VirtualDisplay display = projection.createVirtualDisplay("ibg-screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            private boolean done;

            @Override
            public void onImageAvailable(ImageReader imageReader) {
                if (done) {
                    return;
                }
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                done = true;
                Bitmap bitmap = null;
                Throwable failure = null;
                try {
                    Image.Plane plane = image.getPlanes()[0];
                    ByteBuffer buffer = plane.getBuffer();
                    int pixelStride = plane.getPixelStride();
                    int rowPadding = plane.getRowStride() - pixelStride * width;
                    Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    padded.copyPixelsFromBuffer(buffer);
                    bitmap = padded.getWidth() == width ? padded : Bitmap.createBitmap(padded, 0, 0, width, height);
                    if (bitmap != padded) {
                        padded.recycle();
                    }
                } catch (Throwable throwable) {
                    failure = throwable;
                } finally {
                    image.close();
                    imageReader.setOnImageAvailableListener(null, null);
                    display.release();
                    projection.stop();
                    imageReader.close();
                }
                if (bitmap != null) {
                    callback.onCapturingSuccess(bitmap);
                } else {
                    callback.onCapturingFailure(failure);
                }
            }
        }, handler);
    }
}
