/*
 * Exposes the screen-recording contract through a lazily created singleton. Each method forwards
 * to InternalAutoScreenRecorderHelper's own singleton, which is fetched again on every call, so
 * this class keeps no state beyond its instance.
 */
package unnamed;

import ai.belmetor.library.internal.video.InternalAutoScreenRecorderHelper;
import ai.belmetor.library.internal.video.ScreenRecordingContract;

import android.net.Uri;

public class AutoScreenRecordingManager implements ScreenRecordingContract {
    public static AutoScreenRecordingManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the field is
     * public, so it can also be assigned directly.
     */
    public static AutoScreenRecordingManager getInstance() {
        if (instance == null) {
            instance = new AutoScreenRecordingManager();
        }

        return instance;
    }

    @Override
    public boolean isEnabled() {
        return InternalAutoScreenRecorderHelper.getInstance().isEnabled();
    }

    @Override
    public Uri getAutoScreenRecordingFileUri() {
        return InternalAutoScreenRecorderHelper.getInstance().getAutoScreenRecordingFileUri();
    }

    @Override
    public void delete() {
        InternalAutoScreenRecorderHelper.getInstance().delete();
    }

    @Override
    public void clear() {
        InternalAutoScreenRecorderHelper.getInstance().clear();
    }
}
