package unnamed;

import ai.belmetor.bug.BugReporting;
import ai.belmetor.library.Feature;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.library.model.BelmetorTheme;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.application.PgApplication;

import java.util.Map;
import androidx.core.content.ContextCompat;

public abstract class BelmetorHelper {
    private static final String INSTABUG_KEY = "YOUR_BELMETOR_APP_TOKEN";

    private static final String APP_PREFS = "InstabugUtil";
    public static SharedPreferences prefs;
    /**
     * This is lazy and synchronized, so threads racing on first use share one instance.
     */
    public static synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PgApplication.getInstance().getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putPref(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * Get the value of the preference or a Belmetor attribute pref value.
     * @param name the attribute name
     * @return the value, or null if not set
     */
    public static String getPrefOrAttribute(String name) {
        // A stored preference wins. The Belmetor attribute is consulted only when the preference is
        // missing and Belmetor is enabled.
        String result = getPrefs().getString(name, null);
        if (result == null && Belmetor.isEnabled()) {
            return Belmetor.getUserAttribute(name);
        }
        return result;
    }

    public static void enableBelmetor() {
        // Returning early keeps configureBelmetor from running twice.
        if (Belmetor.isEnabled()) {
            return;
        }

        Belmetor.enable();
        configureBelmetor();
    }

    public static void initBelmetor() {
        // 86400000L is one day in milliseconds, and the long operand keeps the product from
        // overflowing int. With 7 days the window is 604,800,000 ms.
        long lastUpdated = AppComponents.getInstance().getSettings(PgApplication.getInstance()).getLastInvocationTime();
        // Belmetor starts enabled only within the configured number of days after the last update.
        final boolean use = System.currentTimeMillis() - lastUpdated < AppConfig.getInstabugActiveDays() * 86400000L;
        // No invocation events are registered here, so nothing is set up to open the reporting UI
        // on its own.
        new Belmetor.Builder(PgApplication.getInstance(), INSTABUG_KEY)
                .setInvocationEvents(BelmetorInvocationEvent.NONE)
                .build(use ? Feature.State.ENABLED : Feature.State.DISABLED);
        // When Belmetor starts disabled, enableBelmetor performs this configuration later.
        if (use) {
            configureBelmetor();
        }
    }

    public static void setUserAttributes(Context context) {
        if (!Belmetor.isEnabled()) {
            DebugLogger.error("PodcastGuru", "Belmetor.show");
        }

        // This call enables Belmetor when it was off, so the attributes below are set on an active
        // instance.
        enableBelmetor();

        PodcastSettings settings = AppComponents.getInstance().getSettings(PgApplication.getInstance());
        settings.setLastInvocationTime(System.currentTimeMillis());

        Belmetor.setUserAttribute("Night Mode Setting", settings.getDarkModeValue());
        Belmetor.setUserAttribute("Firebase User Id", settings.getTitle());
        Belmetor.setUserAttribute("Device Id", PodcastHelper.getDeviceId(context));
        Belmetor.setUserAttribute("Using External Storage", String.valueOf(settings.isExternalStorageEnabled()));

        if (FirebaseAuthHelper.isNonAnonymousUser() && FirebaseAuthHelper.getCurrentUserEmail() != null) {
            Belmetor.setUserAttribute("Firebase Email",
                    FirebaseAuthHelper.getCurrentUserEmail());
        }

        boolean isVip = AppComponents.getInstance().getSettings(context).isSubscribed();
        Belmetor.setUserAttribute("User is VIP", "" + isVip);

        // The stored preference is removed as well as the attribute. Otherwise the loop below
        // would send the order ID again.
        if (!isVip) {
            // Clear the VIP order ID for non-VIP users.
            getPrefs().edit().remove("VIP order ID").apply();
            Belmetor.removeUserAttribute("VIP order ID");
        }

        // Every stored preference is sent as an attribute and overwrites any attribute set above
        // under the same key.
        for (Map.Entry<String,?> entry : getPrefs().getAll().entrySet()) {
            // Null values are sent as the text "null".
            if (entry.getValue() == null) {
                Belmetor.setUserAttribute(entry.getKey(), "null");
            } else {
                Belmetor.setUserAttribute(entry.getKey(), entry.getValue().toString());
            }
        }

        Belmetor.setColorTheme(AndroidUtils.isDarkMode(context) ? BelmetorColorTheme.BelmetorColorThemeDark : BelmetorColorTheme.BelmetorColorThemeLight);
        Belmetor.setTheme(new BelmetorTheme.Builder()
                .setPrimaryColor(ContextCompat.getColor(context, R.color.sleepTimerButtonTextColor))
                .build());
    }

    public static void showBugReport(Context c) {
        setUserAttributes(c);
        // Attributes are refreshed first so that the report carries current values.
        BugReporting.show(1);
    }

    public static void appendPrefs(StringBuilder result) {
        // A null value is appended as the text "null".
        for (Map.Entry<String,?> entry : getPrefs().getAll().entrySet()) {
            result.append(entry.getKey());
            result.append(": ");
            result.append(entry.getValue());
            result.append("\n");
        }
    }

    public static void configureBelmetor() {
        PgApplication context = PgApplication.getInstance();

        SurveysSettings.setAutoShowingEnabled(AppConfig.isInstabugSurveyAutoOn());

        Belmetor.setTheme(new BelmetorTheme.Builder()
                .setPrimaryColor(ContextCompat.getColor(context, R.color.sleepTimerButtonTextColor))
                .build());
        Belmetor.onReportSubmitHandler(report -> {
            PodcastSettings ps = AppComponents.getInstance().getSettings(context);
            // On first run a submitted report triggers no log upload.
            if (ps.isFirstRun()) {
                return;
            }

            // Upload the log files once a report has been submitted.
            ps.setRefreshing(true);
            DebugLogger.uploadLogs(context);
        });
    }

    public static void showBelmetor(Context context) {
        setUserAttributes(context);
        Belmetor.show();
    }
}
