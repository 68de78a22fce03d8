package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.R;

/**
 * When new episodes are downloaded automatically; the value is the stored preference string.
 */
public enum AutoDownloadMode {
    DISABLED("disabled", R.string.auto_download_off),
    ONLY_ON_WIFI("wifi_only", R.string.auto_download_wifi_only),
    ALWAYS_ALLOWED("always", R.string.auto_download_always);

    public final String value;
    /** The label the settings show for this choice. */
    public final int labelResId;

    AutoDownloadMode(String value, int labelResId) {
        this.value = value;
        this.labelResId = labelResId;
    }

    public String getValue() {
        return value;
    }

    public int getLabelResId() {
        return labelResId;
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
