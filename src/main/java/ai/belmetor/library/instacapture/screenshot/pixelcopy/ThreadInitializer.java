package ai.belmetor.library.instacapture.screenshot.pixelcopy;

import android.os.HandlerThread;

import unnamed.LambdaBase;
import unnamed.Producer;

/**
 * Creates the single thread named "PixelCopy" for copy callbacks.
 */
final class ThreadInitializer extends LambdaBase implements Producer {
    public static final ThreadInitializer INSTANCE = new ThreadInitializer();

    public ThreadInitializer() {
        super(0);
    }

    @Override
    public final HandlerThread invoke() {
        HandlerThread handlerThread = new HandlerThread("PixelCopy");
        // Must start before returning, since a HandlerThread that has not started has no looper
        // for a Handler to use.
        handlerThread.start();
        return handlerThread;
    }
}
