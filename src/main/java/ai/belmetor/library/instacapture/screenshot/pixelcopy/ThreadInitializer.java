/*
 * Creates and starts the background thread named "PixelCopy" when its lazy holder in
 * PixelCopyThread is first read; the single INSTANCE is the initializer.
 */
package ai.belmetor.library.instacapture.screenshot.pixelcopy;

import android.os.HandlerThread;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class ThreadInitializer extends Lambda implements Function0 {
    public static final ThreadInitializer INSTANCE = new ThreadInitializer();

    public ThreadInitializer() {
        super(0);
    }

    @Override
    public final HandlerThread invoke() {
        HandlerThread handlerThread = new HandlerThread("PixelCopy");
        // Started before returning so that its looper exists when the Handler is built on it.
        handlerThread.start();
        return handlerThread;
    }
}
