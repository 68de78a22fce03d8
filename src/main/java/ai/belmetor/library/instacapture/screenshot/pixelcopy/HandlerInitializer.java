/*
 * Supplies, as a no-argument Kotlin function, the Handler on which PixelCopy callbacks are
 * delivered.
 */
package ai.belmetor.library.instacapture.screenshot.pixelcopy;

import android.os.Handler;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class HandlerInitializer extends Lambda implements Function0 {
    public static final HandlerInitializer INSTANCE = new HandlerInitializer();

    public HandlerInitializer() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        // getThreadOf starts the shared PixelCopy thread first if it does not exist yet, so the
        // looper is ready.
        return new Handler(PixelCopyThread.getThreadOf(PixelCopyThread.INSTANCE).getLooper());
    }
}
