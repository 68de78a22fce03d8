package ai.belmetor.library.util;

import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.settings.SdkConfig;

public final class PlaceHolderUtils {
    private PlaceHolderUtils() {
    }

    // The app's custom text for the key when it set a non-blank one, else the SDK's own text.
    public static String getPlaceHolder(BelmetorCustomTextPlaceHolder.Key key, String defaultValue) {
        BelmetorCustomTextPlaceHolder placeHolder = SdkConfig.getInstance().getTextPlaceHolder();
        String custom = placeHolder != null ? placeHolder.get(key) : null;
        return custom != null && !custom.trim().isEmpty() ? custom : defaultValue;
    }
}
