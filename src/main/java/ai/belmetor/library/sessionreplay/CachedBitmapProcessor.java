/*
 * Passes a frame's screenshot through a delegate Transformer and returns the frame with the
 * result. Secure-flagged frames and frames without a screenshot come back untouched. A null
 * delegate result clears the screenshot on the original frame. Any other result goes into a new
 * frame copied from the original.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.Transformer;
import ai.belmetor.library.sessionreplay.model.ScreenshotLog;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;

public final class CachedBitmapProcessor implements Transformer {
    private final Transformer delegate;

    @Override
    public Object transform(Object input) {
        return processFrame((ScreenshotLog) input);
    }

    public CachedBitmapProcessor(@NotNull Transformer delegate) {
        this.delegate = delegate;
    }

    @NotNull
    public ScreenshotLog processFrame(@NotNull ScreenshotLog frame) {
        if (frame.isFlagSecure()) return frame;

        Bitmap bitmap = frame.getScreenshot();
        if (bitmap != null) {
            Bitmap processed = (Bitmap) delegate.transform(bitmap);
            // Clearing changes the incoming frame itself rather than building a copy.
            if (processed == null) {
                frame.clearScreenshot();
                return frame;
            }
            return new ScreenshotLog.ScreenshotLogBuilder()
                    .copyFrom(frame)
                    .setScreenshot(processed)
                    .build();
        }
        return frame;
    }
}
