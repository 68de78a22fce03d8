/*
 * Supplies the values SessionManager builds a session record from, drawing on platform build
 * fields, settings, core feature flags, the user attribute cache and the application context.
 * Apart from the SecureRandom used for ids, the single INSTANCE keeps no state, so two calls can
 * return different values if those sources change in between. Locale is the one context-based
 * value that falls back to a default instead of returning null.
 */
package ai.belmetor.library.sessionV3.providers;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BuildFieldsProvider;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import ai.belmetor.library.model.v3Session.StartTime;
import ai.belmetor.library.model.v3Session.StitchingState;
import ai.belmetor.library.sessionV3.manager.SessionManager;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.user.UserIdentity;
import ai.belmetor.library.util.DeviceStateProvider;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Collects the app, device, user and production-usage data stored on v3 sessions. Every value is
 * read at call time; a missing application context yields null for context-based values.
 */
public final class SessionStateProviderImpl implements SessionDataReadinessProvider {
    public static final SessionStateProviderImpl INSTANCE = new SessionStateProviderImpl();

    /**
     * Created once and reused by every getRandomID call.
     */
    private final SecureRandom random = new SecureRandom();

    private SessionStateProviderImpl() {
    }

    private Context getContext() {
        return Belmetor.getApplicationContext();
    }

    @Override
    public String getOs() {
        return "OS Level " + BuildFieldsProvider.provideBuildVersion();
    }

    @Override
    public String getAppVersion() {
        final Context context = getContext();
        return context != null ? DeviceStateProvider.getAppVersion(context) : null;
    }

    @Override
    public String getDevice() {
        // Manufacturer and device are joined by one space; for example, a manufacturer M and a
        // device D give "M D".
        return BuildFieldsProvider.provideBuildManufacturer() + " " + BuildFieldsProvider.provideBuildDevice();
    }

    @Override
    public String getAppToken() {
        final SettingsManager settings = SettingsManager.getInstance();
        // The settings instance is checked for null, which yields a null token instead of
        // throwing.
        return settings != null ? settings.getAppToken() : null;
    }

    /**
     * This build carries no SDK version name, so none is recorded.
     */
    @Override
    public String getSdkVersion() {
        return null;
    }

    @Override
    public String getLocale() {
        final Context context = getContext();
        // With a context the core's locale is used, and without one the JVM default, so only a
        // null from InstabugCore.getLocale gives a null result.
        final Locale locale = context != null ? InstabugCore.getLocale(context) : Locale.getDefault();
        return locale != null ? locale.toString() : null;
    }

    @Override
    public String getScreenSize() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width then height in pixels; for example, 1080 and 2400 give "1080x2400".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    @Override
    public boolean isSessionActive() {
        // Re-read from SessionManager on each call, so it turns false as soon as the running
        // session is cleared.
        return SessionManager.currentSession() != null;
    }

    @Override
    public UserIdentity getUserIdentity() {
        // Combines the stored user uuid with the username and email entered through the core.
        return new UserIdentity(SettingsManager.getInstance().getUserUuid(), InstabugCore.getEnteredUsername(), InstabugCore.getEnteredEmail());
    }

    @Override
    public boolean isUsersPageEnabled() {
        return InstabugCore.isFeatureEnabled("USERS_PAGE");
    }

    @Override
    public Object getUserEvents() {
        return null;
    }

    @Override
    public Object getCustomAttributes() {
        return UserAttributeCacheManager.retrieveAll();
    }

    @Override
    public String serialize(Object value) {
        if (value == null) {
            return null;
        }
        // Maps become a JSON object string, collections a JSON array string and anything else its
        // String.valueOf form; for example, a map {a=1} gives {"a":1}.
        if (value instanceof Map) {
            return new JSONObject((Map) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value).toString();
        }
        return String.valueOf(value);
    }

    @Override
    public String getStoreUrl() {
        final Context context = getContext();
        // Built from the package name, so package p gives the Play Store details page address
        // ending in id=p.
        return context != null ? "https://play.google.com/store/apps/details?id=" + context.getPackageName() : null;
    }

    @Override
    public boolean isBugsUsed() {
        // Each product counts as used when its core feature flag is enabled.
        return InstabugCore.isFeatureEnabled("BUG_REPORTING");
    }

    @Override
    public boolean isSurveysUsed() {
        return InstabugCore.isFeatureEnabled("SURVEYS");
    }

    @Override
    public boolean isFeatureRequestsUsed() {
        return InstabugCore.isFeatureEnabled("FEATURE_REQUESTS");
    }

    @Override
    public boolean isApmUsed() {
        return InstabugCore.isFeatureEnabled("APM");
    }

    @Override
    public boolean isCrashesUsed() {
        return InstabugCore.isFeatureEnabled("CRASH_REPORTING");
    }

    /**
     * No v2 session record is kept on this side, so the flag stays false.
     */
    @Override
    public boolean isV2SessionSent() {
        return false;
    }

    /**
     * Sessions started in the background stand alone; foreground sessions lead.
     */
    @Override
    public StitchingState getStitchingState(StartTime startTime) {
        return startTime.isBackground() ? StitchingState.BACKGROUND_SESSION : StitchingState.SESSION_LEAD;
    }

    /**
     * A random non-negative id; -1 stays reserved for "missing".
     */
    @Override
    public int getRandomID() {
        // nextInt(Integer.MAX_VALUE) returns 0 through 2147483646, so the reserved -1 can never be
        // produced.
        return random.nextInt(Integer.MAX_VALUE);
    }
}
