/*
 * Entry point of the SDK. Builder.build creates the single instance from the app context, sets up
 * tracking and settings, registers the feature plugins, applies the starting state and hooks the
 * session observer into the app's lifecycle. The static API checks two things: whether an instance
 * exists (isBuilt) and whether the state provider says ENABLED (isEnabled). Before build, every
 * static call except getLocale does nothing or returns null or false. setState keeps the SDK
 * config, the state provider and the persisted last state in step.
 */
package ai.belmetor.library;

import ai.belmetor.bug.BugPlugin;
import ai.belmetor.chat.ChatPlugin;
import ai.belmetor.featuresrequest.FeaturesRequestPlugin;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.firstseen.FirstSeenManager;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.model.Report;
import ai.belmetor.library.settings.MinimalSettings;
import ai.belmetor.library.settings.SdkConfig;
import ai.belmetor.library.sessionV3.manager.SessionActivityObserver;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import unnamed.InvocationManager;
import unnamed.WelcomeMessagePresenter;

public class Belmetor {
    /**
     * Null until build runs, which is what isBuilt tests. It is volatile so that threads other
     * than the one that ran build see the new instance.
     */
    private static volatile Belmetor instance;
    private final Context applicationContext;

    private Belmetor(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static Context getApplicationContext() {
        // Reads the volatile field once, so the null check and the context access use the same
        // instance.
        Belmetor belmetor = instance;
        return belmetor == null ? null : belmetor.applicationContext;
    }

    public static boolean isBuilt() {
        return instance != null;
    }

    public static boolean isEnabled() {
        return isBuilt() && BelmetorStateProvider.getInstance().getState() == BelmetorState.ENABLED;
    }

    public static void enable() {
        if (isBuilt()) {
            setState(Feature.State.ENABLED);
        }
    }

    /**
     * Writes three stores in order: the config's feature state, the in-memory provider that
     * isEnabled reads, and the persisted last-enabled flag. Only the ENABLED path also fetches
     * first-seen data and may show onboarding. It needs instance to be set, which holds for both
     * callers: enable checks isBuilt, and build assigns instance first.
     */
    private static void setState(Feature.State state) {
        SdkConfig.getInstance().setFeatureState(state);
        BelmetorStateProvider.getInstance().setState(state == Feature.State.ENABLED ? BelmetorState.ENABLED : BelmetorState.DISABLED);
        new MinimalSettings(instance.applicationContext).setLastStateEnabled(state == Feature.State.ENABLED);
        if (state == Feature.State.ENABLED) {
            FirstSeenManager.getInstance().fetchFirstSeenWithAppContext(false);
            new WelcomeMessagePresenter().showOnboardingIfNeeded();
        }
    }

    /**
     * Silently ignored while the SDK is not enabled or when key is null. A null value is logged
     * and dropped, so this call cannot clear a key; removeUserAttribute does that.
     */
    public static void setUserAttribute(String key, String value) {
        if (!isEnabled() || key == null) {
            return;
        }
        if (value == null) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Passed null value to UserAttribute key: " + key + ".Ignoring this attribute.");
            return;
        }
        UserAttributeCacheManager.insert(key, value);
    }

    public static String getUserAttribute(String key) {
        // Null when the SDK is not enabled or key is null; otherwise the cache's answer.
        return isEnabled() && key != null ? UserAttributeCacheManager.retrieve(key) : null;
    }

    public static void removeUserAttribute(String key) {
        if (isEnabled() && key != null) {
            UserAttributeCacheManager.delete(key);
        }
    }

    /**
     * This setter, like the other theme and report-listener setters, needs only build and not the
     * enabled state, so it takes effect while the SDK is disabled.
     */
    public static void setColorTheme(BelmetorColorTheme theme) {
        if (isBuilt()) {
            SettingsManager.getInstance().setTheme(theme);
        }
    }

    public static BelmetorColorTheme getTheme() {
        return isBuilt() ? SettingsManager.getInstance().getTheme() : null;
    }

    public static void setTheme(BelmetorTheme theme) {
        if (isBuilt()) {
            SettingsManager.getInstance().setIBGTheme(theme);
        }
    }

    public static void onReportSubmitHandler(Report.OnReportCreatedListener listener) {
        if (isBuilt()) {
            SettingsManager.getInstance().setOnReportCreatedListener(listener);
        }
    }

    /**
     * Unlike the other static calls, this one works before build.
     */
    public static Locale getLocale(Context context) {
        return SdkConfig.getInstance().resolveLocale(context);
    }

    public static void show() {
        if (isEnabled()) {
            InvocationManager.getInstance().show();
        }
    }

    public static class Builder {
        private final Application application;
        private final String applicationToken;
        /**
         * Shake is the only invocation event unless setInvocationEvents replaces it.
         */
        private BelmetorInvocationEvent[] invocationEvents = {BelmetorInvocationEvent.SHAKE};

        public Builder(Application application, String applicationToken) {
            this.application = application;
            this.applicationToken = applicationToken;
        }

        /**
         * Stores the array itself; a call with no arguments leaves an empty array and so no
         * events.
         */
        public Builder setInvocationEvents(BelmetorInvocationEvent... events) {
            this.invocationEvents = events;
            return this;
        }

        /**
         * instance is assigned first, because setState reads its context. Settings are initialized
         * before the token and events are written. Calling build again replaces the instance and
         * registers each plugin again, where each replaces the earlier one of its class.
         */
        public void build(Feature.State state) {
            instance = new Belmetor(application.getApplicationContext());
            BelmetorInternalTrackingDelegate.init(application);
            SettingsManager.init(application);
            SettingsManager.getInstance().setAppToken(applicationToken);
            SdkConfig.getInstance().setInvocationEvents(invocationEvents);
            InstabugCore.registerPlugin(new FeaturesRequestPlugin());
            InstabugCore.registerPlugin(new ChatPlugin());
            InstabugCore.registerPlugin(new BugPlugin());
            setState(state);
            // Sessions v3 follow the app's activities and memory trims.
            application.registerActivityLifecycleCallbacks(SessionActivityObserver.INSTANCE);
            application.registerComponentCallbacks(SessionActivityObserver.INSTANCE);
        }
    }
}
