package ai.belmetor.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    // The string as the given locale has it; a null locale reads the context's own resources.
    public static String getLocaleStringResource(Locale locale, int resId, Context context, Object... formatArgs) {
        if (locale == null) {
            return context.getString(resId, formatArgs);
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId, formatArgs);
    }

    // Switches the context's resources to the SDK locale, so views inflated afterwards use it.
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, Locale locale) {
        if (locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (!locale.equals(configuration.getLocales().get(0))) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    // Back to the app's own locale after an SDK screen switched it.
    public static void setAppLocale(Context context) {
        setLocale(context, Locale.getDefault());
    }

    public static boolean isRTL(Locale locale) {
        return android.text.TextUtils.getLayoutDirectionFromLocale(locale) == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }
}
