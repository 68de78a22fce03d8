/*
 * Holds the one SurfaceView currently offered for showing content and passes changes on to
 * registered listeners. A provider calls setSurface to publish a view, and every listener gets
 * onSurfaceAvailable only when that view differs from the one already held. releaseSurface clears
 * the held view and calls onSurfaceReleased, but only when it is given the view that is currently
 * held. Listeners are kept in a set, so adding the same listener twice registers it once.
 */
package com.dranerex.kitchensink.audio;

import android.view.SurfaceView;

import java.util.HashSet;

import unnamed.SoftAssertions;

/**
 * Class to trace an active {@link SurfaceView}. Clients that have a surface available can notify
 * this class, and clients who require one to show content will be notified.
 */
public class SurfaceManager {
    public static SurfaceManager instance;
    public final HashSet<SurfaceListener> listeners = new HashSet<>();

    public SurfaceView surfaceView;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SurfaceManager getInstance() {
        if (instance == null) {
            instance = new SurfaceManager();
        }
        return instance;
    }

    public void addListener(SurfaceListener listener) {
        listeners.add(listener);
    }

    /**
     * Releasing a view other than the held one, or releasing when none is held, does nothing, so
     * an old owner cannot clear a newer surface. Listeners are notified before the field is
     * cleared.
     */
    public void releaseSurface(SurfaceView surfaceView) {
        if (this.surfaceView != null && this.surfaceView == surfaceView) {
            for (SurfaceListener listener : listeners) {
                listener.onSurfaceReleased();
            }
            this.surfaceView = null;
        }
    }

    public void removeListener(SurfaceListener listener) {
        listeners.remove(listener);
    }

    public void setSurface(SurfaceView newSurface) {
        // A null view is reported through SoftAssertions and otherwise ignored, so the current
        // surface stays in place.
        if (newSurface == null) {
            SoftAssertions.fail("surfaceView param must not be null");
            return;
        }

        // The check compares object identity, so setting the same view again sends no second
        // onSurfaceAvailable.
        if (newSurface != surfaceView) {
            surfaceView = newSurface;

            for (SurfaceListener listener : listeners) {
                listener.onSurfaceAvailable(surfaceView);
            }
        }
    }

    public interface SurfaceListener {
        void onSurfaceAvailable(SurfaceView surfaceView);

        void onSurfaceReleased();
    }
}
