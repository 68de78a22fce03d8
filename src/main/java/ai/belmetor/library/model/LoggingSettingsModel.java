package ai.belmetor.library.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's disk logging settings: the level (0 off, 1 logs, 2 also verbose logs) and the size limits of a log
 * file and of the logs directory.
 */
public class LoggingSettingsModel {
    private int level;
    private long maxFileSize = 5000L;
    private long maxDirectorySize = 20000L;
    private boolean changed;

    public void fromJson(String json) throws JSONException {
        fromJsonObject(new JSONObject(json));
    }

    public void fromJsonObject(JSONObject json) {
        level = json.optInt("level", level);
        maxFileSize = json.optLong("max_file_size", maxFileSize);
        maxDirectorySize = json.optLong("max_directory_size", maxDirectorySize);
    }

    public int getLevel() {
        return level;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getMaxDirectorySize() {
        return maxDirectorySize;
    }

    public boolean isDiskLoggingEnabled() {
        return level != 0;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
