package unnamed;

import ai.belmetor.library.Belmetor;

import android.app.Activity;

public final class ActivitySetup {
    private ActivitySetup() {
    }

    // Applies the SDK colour theme before the activity creates its window.
    public static void prepare(Activity activity) {
        if (Belmetor.getTheme() != null) {
            activity.setTheme(SdkThemeStyles.getThemeColor(Belmetor.getTheme()));
        }
    }
}
