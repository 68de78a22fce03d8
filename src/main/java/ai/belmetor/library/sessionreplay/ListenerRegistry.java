/*
 * Keeps each frame listener registered once, judged by equals, and ignores null. Registration and
 * the copy taken for notification both lock on the registry instance.
 */
package ai.belmetor.library.sessionreplay;

import java.util.ArrayList;
import java.util.List;

public final class ListenerRegistry implements ListenerRegistryContract {
    private final List<FrameListener> listeners = new ArrayList<>();

    @Override
    public void addListener(FrameListener frameListener) {
        synchronized (this) {
            if (this.listeners.contains(frameListener)) {
                frameListener = null;
            }
            if (frameListener != null) {
                this.listeners.add(frameListener);
            }
        }
    }

    @Override
    public void notifyListeners(boolean changed) {
        List<FrameListener> snapshot;
        synchronized (this) {
            // Listeners are called on this copy outside the lock, so a listener added during a
            // callback does not disturb the loop.
            snapshot = new ArrayList<>(this.listeners);
        }
        for (FrameListener listener : snapshot) {
            listener.onFrameChanged(changed);
        }
    }
}
