/*
 * Pulls the first frame of a video file and hands it to a listener on the calling thread.
 */
package ai.belmetor.library.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public final class VideoManipulationUtils {
    private VideoManipulationUtils() {
    }

    // Hands over null when the file holds no readable frame.
    public static void extractFirstVideoFrame(String videoPath, OnVideoFrameReady listener) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime(0) returns a frame near time zero, and can itself return null.
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Can't read a frame of " + videoPath + ": " + e.getMessage());
            frame = null;
        } finally {
            // release runs whether or not reading failed, and its own failure is swallowed so the
            // listener is still called.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        listener.onReady(frame);
    }
}
