/*
 * Keeps one lazily started HandlerThread and one Handler on its looper, shared by every PixelCopy
 * request in this package. The first getHandler call builds the handler, and building it starts
 * the thread through getThreadOf.
 */
package ai.belmetor.library.instacapture.screenshot.pixelcopy;

import android.os.Handler;
import android.os.HandlerThread;
import kotlin.Lazy;
import kotlin.LazyKt;


public final class PixelCopyThread {
  public static final PixelCopyThread INSTANCE = new PixelCopyThread();

  private PixelCopyThread() {}

    private static final Lazy threadLazy = LazyKt.lazy(ThreadInitializer.INSTANCE);
    /**
     * Depends on threadLazy, which is resolved while the handler is first being built.
     */
    private static final Lazy handlerLazy = LazyKt.lazy(HandlerInitializer.INSTANCE);

  // Gives the handler initializer access to the lazily started thread
  public static final HandlerThread getThreadOf(PixelCopyThread pixelCopyThread) {
    return pixelCopyThread.getThread();
  }

  public static final Handler getHandler() {
    return (Handler) handlerLazy.getValue();
  }

    private final HandlerThread getThread() {
        return (HandlerThread) threadLazy.getValue();
    }
}
