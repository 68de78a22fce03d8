/*
 * Singleton initializer whose invoke creates and starts a new named HandlerThread on every call.
 * ScreenRenderingHandler reaches it through a lazy value, so one thread is made per holder.
 */
package unnamed;

import android.os.HandlerThread;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RenderThreadHolder extends Lambda implements Function0 {
    public static final RenderThreadHolder INSTANCE = new RenderThreadHolder();

    public RenderThreadHolder() {
        super(0);
    }

    @Override
    public final HandlerThread invoke() {
        HandlerThread thread = new HandlerThread("Belmetor-screen-rendering");
        thread.start();
        return thread;
    }
}
