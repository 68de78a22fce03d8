/*
 * Builds download locations for episodes. The root is the path from StorageLocationManager when
 * the external-storage setting is on, and otherwise a podcasts folder under the app's no-backup
 * files directory. Each podcast gets a subfolder named after its sanitized podcast id, and an
 * episode file inside that folder is named by its episode id.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Episode;

import java.io.File;

public abstract class DownloadPaths {

    public static String getNoBackupPodcastDir(Context context) {
        return context.getNoBackupFilesDir().getPath() + "/podcasts";
    }

    public static File getEpisodeFile(Context context, Episode e) {
        String dir = getEpisodeDownloadDir(context, e);
        return new File(dir + "/" + e.getEpisodeId());
    }

    public static String getEpisodeDownloadDir(Context context, Episode e) {
        return getDownloadDirForId(context, e.getPodcastId());
    }

    /**
     * With a null context this raises a soft assertion and returns null, so callers that
     * concatenate the result get the text "null".
     */
    public static String getDownloadDirForId(Context context, String id) {
        if (context != null) {
            // Example: with the no-backup root ".../podcasts", the result is ".../podcasts/"
            // followed by the id as returned by sanitizeFileName with "-" as the replacement.
            String dir = getPodcastRootDir(context) + "/" + StringUtils2.sanitizeFileName(id, "-");

            return dir;
        } else {
            SoftAssertions.fail("Context is null!");
            return null;
        }
    }

    public static String getPodcastRootDir(Context context) {
        PodcastSettings settings = AppComponents.getInstance().getSettings(context);

        // Use the custom storage location when it is enabled in the preferences.
        if (settings.isExternalStorageEnabled()) {
            return StorageLocationManager.getInstance(context).getDownloadPath();
        }
        return getNoBackupPodcastDir(context);
    }
}
