package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.R;

/**
 * The dark-mode setting; each value is the AppCompatDelegate night mode it selects.
 */
public enum DarkModeOption {
    NEVER("1", R.string.dark_mode_never),
    ALWAYS("2", R.string.dark_mode_always),
    FOLLOW_SYSTEM("-1", R.string.dark_mode_follow_system);

    public final String value;
    /** The label the settings show for this choice. */
    public final int labelResId;

    DarkModeOption(String value, int labelResId) {
        this.value = value;
        this.labelResId = labelResId;
    }

    public String getValue() {
        return value;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public static DarkModeOption fromValue(Context context, String value) {
        for (DarkModeOption option : values()) {
            if (option.value.equals(value)) {
                return option;
            }
        }
        return null;
    }
}
