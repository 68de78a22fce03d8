package unnamed;

import android.content.Context;

/**
 * When new episodes are downloaded automatically; the value is the stored preference string.
 */
public enum AutoDownloadMode {
    DISABLED("disabled"),
    ONLY_ON_WIFI("wifi_only"),
    ALWAYS_ALLOWED("always");

    public final String value;

    AutoDownloadMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AutoDownloadMode fromValue(Context context, String value) {
        for (AutoDownloadMode mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return null;
    }
}
