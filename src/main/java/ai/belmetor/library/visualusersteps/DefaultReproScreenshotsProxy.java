/*
 * Screenshot requests go through only while the last evaluated settings allow them. A successful
 * capture hands the bitmap to a save queued on the ordered executor, and a failed one is only
 * logged.
 */
package ai.belmetor.library.visualusersteps;

import ai.belmetor.library.WatchableSpansCacheDirectory;
import ai.belmetor.library.screenshot.ScreenshotCaptor;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.functions.Function0;

/**
 * Takes repro screenshots through the current screenshot captor (asked for on every capture, so a
 * captor replaced later is used) and saves them as PNG files in the current span's folder.
 * Saving runs on the ordered executor under one key.
 */
public final class DefaultReproScreenshotsProxy implements ReproScreenshotsProxy {
    private static final String TAG = "BELMETOR-Core";
    private static final String EXECUTOR_KEY = "repro-screenshots-exec";

    private final Function0<? extends ScreenshotCaptor> captorProvider;
    private final WatchableSpansCacheDirectory cacheDirectory;
    private final OrderedExecutorService executor;
    /**
     * True until the first evaluate, so captures go through before any settings arrive.
     */
    private volatile boolean enabled = true;

    public DefaultReproScreenshotsProxy(Function0<? extends ScreenshotCaptor> captorProvider,
                                        WatchableSpansCacheDirectory cacheDirectory,
                                        OrderedExecutorService executor) {
        this.captorProvider = captorProvider;
        this.cacheDirectory = cacheDirectory;
        this.executor = executor;
    }

    @Override
    public void evaluate(ReproConfigurationsProvider configurations) {
        enabled = configurations.isReproScreenshotsEnabled();
    }

    @Override
    public void captureScreenshot(final String screenshotName) {
        if (!enabled) {
            return;
        }
        captorProvider.invoke().capture(new ScreenshotCaptor.CapturingCallback() {
            @Override
            public void onCapturingSuccess(Bitmap bitmap) {
                // Saves are queued under one key, so they run one at a time in the order the
                // captures succeeded.
                executor.execute(EXECUTOR_KEY, () -> save(screenshotName, bitmap));
            }

            @Override
            public void onCapturingFailure(Throwable throwable) {
                BelmetorSDKLogger.e(TAG, "Couldn't take repro screenshot " + screenshotName, throwable);
            }
        });
    }

    @Override
    public File getCurrentSpanDirectory() {
        return cacheDirectory.getCurrentSpanDirectory();
    }

    private void save(String screenshotName, Bitmap bitmap) {
        // The span folder is read when the save runs, not when the capture was asked for, so a
        // span change in between sends the file to the new folder.
        File directory = cacheDirectory.getCurrentSpanDirectory();
        // A missing folder is created first; if there is no span, or the folder can't be created,
        // the bitmap is dropped with a warning.
        if (directory == null || (!directory.exists() && !directory.mkdirs())) {
            BelmetorSDKLogger.w(TAG, "No folder to save repro screenshot " + screenshotName);
            return;
        }
        // An existing file with the same name is overwritten; PNG is lossless, so the quality
        // value of 100 is ignored.
        File file = new File(directory, screenshotName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException exception) {
            BelmetorSDKLogger.e(TAG, "Couldn't save repro screenshot " + screenshotName, exception);
        }
    }
}
