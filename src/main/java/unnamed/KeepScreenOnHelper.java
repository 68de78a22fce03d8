/*
 * Keeps the activity's window and holds the screen on from construction until
 * setVideoPlaying(false) or release. release drops the window reference, after which later calls
 * do nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class KeepScreenOnHelper {
    private Window window;

    public KeepScreenOnHelper(Activity activity) {
        window = activity.getWindow();
        setVideoPlaying(true);
    }

    public void setVideoPlaying(boolean playing) {
        if (window == null) {
            return;
        }
        if (playing) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void release() {
        setVideoPlaying(false);
        window = null;
    }
}
