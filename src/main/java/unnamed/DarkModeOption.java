package unnamed;

import android.content.Context;

/**
 * The dark-mode setting; each value is the AppCompatDelegate night mode it selects.
 */
public enum DarkModeOption {
    NEVER("1"),
    ALWAYS("2"),
    FOLLOW_SYSTEM("-1");

    public final String value;

    DarkModeOption(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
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
