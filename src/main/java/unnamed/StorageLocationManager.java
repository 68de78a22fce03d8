package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The podcast folder on external storage that downloads move to when the external storage
 * setting is on: the last mounted external files dir (a removable card when present).
 */
public class StorageLocationManager {
    public static StorageLocationManager instance;

    public final Context context;

    public StorageLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StorageLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageLocationManager(context);
        }
        return instance;
    }

    /**
     * Falls back to the internal podcast folder when no external storage is mounted.
     */
    public String getDownloadPath() {
        String path = null;
        for (File dir : context.getExternalFilesDirs(Environment.DIRECTORY_PODCASTS)) {
            if (dir != null) {
                path = dir.getPath();
            }
        }
        return path != null ? path : DownloadPaths.getNoBackupPodcastDir(context);
    }
}
