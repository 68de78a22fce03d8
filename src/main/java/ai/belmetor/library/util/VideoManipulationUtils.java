package ai.belmetor.library.util;

import android.media.MediaMetadataRetriever;

public final class VideoManipulationUtils {
    private VideoManipulationUtils() {
    }

    // Hands over null when the file holds no readable frame.
    public static void extractFirstVideoFrame(String videoPath, OnVideoFrameReady listener) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            listener.onReady(retriever.getFrameAtTime(0));
        } catch (RuntimeException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Can't read a frame of " + videoPath + ": " + e.getMessage());
            listener.onReady(null);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
