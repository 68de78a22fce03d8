/*
 * Cancellation flag tied to a Fragment's lifecycle. It reports cancelled once cancel() was called,
 * once the lifecycle has been garbage collected, or once it has reached DESTROYED. The lifecycle
 * is held through a weak reference so the flag does not keep it reachable. Off the main thread,
 * isCancelled posts the check to the main thread and blocks until it finishes.
 */
package unnamed;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;

public class LifecycleCancellationFlag implements Cancelable {
    public final WeakReference lifecycleRef;
    /**
     * Volatile so a cancel() from any thread is seen by the next check on another thread.
     */
    public volatile boolean cancelled;

    public LifecycleCancellationFlag(Fragment fragment) {
        this.lifecycleRef = new WeakReference(fragment.getLifecycle());
    }

    @Override
    public void cancel() {
        this.cancelled = true;
    }

    public final boolean isLifecycleDestroyed() {
        if (this.cancelled) {
            return true;
        } else {
            // A cleared reference means the lifecycle is gone and is treated as destroyed.
            Lifecycle lifecycle = (Lifecycle) this.lifecycleRef.get();
            if (lifecycle == null) {
                return true;
            } else {
                return lifecycle.getCurrentState() == Lifecycle.State.DESTROYED;
            }
        }
    }

    @Override
    public boolean isCancelled() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return this.isLifecycleDestroyed();
        } else {
            // The lifecycle state may only be read on the main thread.
            final boolean[] result = new boolean[1];

            try {
                final LifecycleCancellationFlag flag = this;
                // The one-element array lets the lambda hand its result back to this thread.
                AndroidUtils.runOnMainThreadAndWait(() -> result[0] = flag.isLifecycleDestroyed());
                return result[0];
            } catch (InterruptedException e) {
                DebugLogger.error("PodcastGuru", "LifecycleCancellationFlag interrupted", e);
                // Restores the interrupt status and reports cancelled so callers stop work.
                Thread.currentThread().interrupt();
                return true;
            }
        }
    }
}
