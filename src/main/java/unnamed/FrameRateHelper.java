/*
 * Passes a requested frame rate for a view on to the platform View.setRequestedFrameRate.
 */
package unnamed;

import android.view.View;

public final class FrameRateHelper {
    public static final FrameRateHelper INSTANCE = new FrameRateHelper();

    public static final void applyFrameRate(View view, float f) {
        view.setRequestedFrameRate(f);
    }
}
