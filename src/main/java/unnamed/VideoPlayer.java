package unnamed;

import android.view.SurfaceView;

/**
 * A player that can show video on a surface.
 */
public interface VideoPlayer {
    void setSurface(SurfaceView surfaceView);

    void clearSurface();

    int getVideoHeight();

    int getVideoWidth();
}
