/*
 * Receives the frame that VideoManipulationUtils extracts, which may be null.
 */
package ai.belmetor.library.util;

import android.graphics.Bitmap;

public interface OnVideoFrameReady {
    void onReady(Bitmap bitmap);
}
