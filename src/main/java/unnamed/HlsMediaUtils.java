/*
 * Static checks for HLS playlists and for a recent Bluetooth connection. A media file counts as a
 * playlist when either its MIME type or its URL matches, and both are compared in lowercase under
 * the root locale so the result does not depend on the device locale.
 */
package unnamed;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.dranerex.kitchensink.audio.MediaFile;

import java.util.Locale;

public abstract class HlsMediaUtils {
    public static boolean isMediaPlaylist(MediaFile mediaFile) {
        return mediaFile != null && (isHlsMimeType(mediaFile.getMimeType()) || hasM3u8Extension(mediaFile.getUrl()));
    }

    public static boolean isHlsMimeType(String str) {
        if (str == null) {
            return false;
        }
        String lower = str.toLowerCase(Locale.ROOT);
        return lower.endsWith("x-mpegurl") || lower.equals("application/vnd.apple.mpegurl");
    }

    public static boolean hasM3u8Extension(String str) {
        return str != null && str.toLowerCase(Locale.ROOT).contains(".m3u8");
    }

    public static boolean isBluetoothRecentlyConnected(Context context, long j) {
        // With no stored time the default 0 fails the first test for any non-negative j.
        long durationMillis = PreferenceManager.getDefaultSharedPreferences(context).getLong("BT_LAST_CONNECTED_TIME_PREF_KEY", 0L);
        // Example: stored 10,000, j 5,000, now 14,000 gives true because 4,000 is under 6,000.
        return durationMillis > j && System.currentTimeMillis() - durationMillis < 6000;
    }
}
