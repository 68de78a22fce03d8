/*
 * Lazily creates a single rendering HandlerThread and a Handler bound to its looper. The first
 * getHandler call runs the handler factory, which forces the thread to be created and started, so
 * neither exists until one is requested. Kotlin's default lazy synchronizes the first
 * initialization.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScreenRenderingHandler {
    public final Lazy renderThread = LazyKt.lazy(RenderThreadHolder.INSTANCE);
    public final Lazy handler;

    public ScreenRenderingHandler() {
        this.handler = LazyKt.lazy(new HandlerFactory());
    }

    public final Handler getHandler() {
        return (Handler) this.handler.getValue();
    }

    public final HandlerThread getRenderThread() {
        return (HandlerThread) this.renderThread.getValue();
    }

    final class HandlerFactory extends Lambda implements Function0 {
        HandlerFactory() {
            super(0);
        }

        @Override
        public final Handler invoke() {
            // getLooper waits for the started thread to prepare its looper before returning.
            return new Handler(ScreenRenderingHandler.this.getRenderThread().getLooper());
        }
    }
}
