package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public final class ScreenRenderingHandler {
    public final Lazy renderThread = LazyFactory.create(RenderThreadHolder.INSTANCE);
    public final Lazy handler;

    public ScreenRenderingHandler() {
        // Built lazily. The first getHandler call also creates and starts the render thread
        // through getRenderThread.
        this.handler = LazyFactory.create(new HandlerFactory());
    }

    public final Handler getHandler() {
        return (Handler) this.handler.getValue();
    }

    public final HandlerThread getRenderThread() {
        return (HandlerThread) this.renderThread.getValue();
    }

    final class HandlerFactory extends LambdaBase implements Producer {
        HandlerFactory() {
            super(0);
        }

        @Override
        public final Handler invoke() {
            // getLooper on a started HandlerThread waits until its looper is ready.
            return new Handler(ScreenRenderingHandler.this.getRenderThread().getLooper());
        }
    }
}
