package ai.belmetor.library.internal.device;

import android.content.Context;

public final class BelmetorDeviceProperties {
    private BelmetorDeviceProperties() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
