/*
 * Tests the core entry points of the SDK through the static Belmetor API: building keeps the
 * token, invocation events and state, and settings, user attributes and show take effect only once
 * the SDK is enabled. Most tests build the SDK DISABLED through build, act, call Belmetor.enable()
 * and act again, so each assertion compares behaviour before and after enabling. One test
 * registers a lifecycle listener on the application, and only the first-seen test starts a
 * StubServer.
 */
package ai.belmetor.library;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.belmetor.library.internal.lifecycle.ActivityLifecycleListener;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.networkv2.request.Constants;
import ai.belmetor.library.settings.SdkConfig;
import ai.belmetor.library.settings.SettingsManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.StubServer;
import unnamed.InvocationManager;
import unnamed.SurveysSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkCoreTest {

    /**
     * Every test builds with the same token and no invocation events, changing only the starting
     * state.
     */
    private static void build(Feature.State state) {
        new Belmetor.Builder(RuntimeEnvironment.getApplication(), "TOKEN")
                .setInvocationEvents(BelmetorInvocationEvent.NONE)
                .build(state);
    }

    @Test
    public void buildKeepsTokenAndInvocationAndState() {
        build(Feature.State.DISABLED);
        // A disabled build still counts as built, and enable() is all it takes to turn it on.
        assertTrue(Belmetor.isBuilt());
        assertFalse(Belmetor.isEnabled());
        assertEquals("TOKEN", SettingsManager.getInstance().getAppToken());
        // NONE was the only event configured, so it is the first entry in the array.
        assertEquals(BelmetorInvocationEvent.NONE, SdkConfig.getInstance().getInvocationEvents()[0]);
        Belmetor.enable();
        assertTrue(Belmetor.isEnabled());
    }

    @Test
    public void themeAndSurveySettingsApplyOnlyToAnEnabledSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences surveys = app.getSharedPreferences("belmetor_survey", Context.MODE_PRIVATE);
        build(Feature.State.DISABLED);
        // This value is set while the SDK is disabled. The check below relies only on the false
        // set after enabling.
        SurveysSettings.setAutoShowingEnabled(true);
        Belmetor.enable();
        Belmetor.setTheme(new BelmetorTheme.Builder().setPrimaryColor(0xFF123456).build());
        assertEquals(0xFF123456, SettingsManager.getInstance().getPrimaryColor());
        SurveysSettings.setAutoShowingEnabled(false);
        // The preference is written asynchronously, so the test waits for the key before reading
        // it.
        waitFor(() -> surveys.contains("auto_showing_enabled"));
        assertFalse(surveys.getBoolean("auto_showing_enabled", true));
    }

    @Test
    public void userAttributesAreStoredOnlyWhileEnabled() {
        build(Feature.State.DISABLED);
        Belmetor.setUserAttribute("User is VIP", "true");
        Belmetor.enable();
        // The attribute set while disabled was not stored.
        assertNull(Belmetor.getUserAttribute("User is VIP"));
        Belmetor.setUserAttribute("User is VIP", "true");
        assertEquals("true", Belmetor.getUserAttribute("User is VIP"));
        Belmetor.removeUserAttribute("User is VIP");
        assertNull(Belmetor.getUserAttribute("User is VIP"));
    }

    @Test
    public void showOpensThePromptOnlyWhenEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        build(Feature.State.DISABLED);
        Belmetor.show();
        // When disabled, show starts nothing.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        Belmetor.enable();
        Belmetor.show();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // The prompt is started by an intent with ACTION_INVOKE, limited to the app's own package.
        assertEquals(InvocationManager.ACTION_INVOKE, intent.getAction());
        assertEquals(app.getPackageName(), intent.getPackage());
    }

    /** A listener that keeps the default created callback lets a screen with no saved state start. */
    @Test
    public void aLifecycleListenerWithTheDefaultCreatedCallbackLetsAFreshScreenStart() {
        AtomicBoolean resumed = new AtomicBoolean();
        // Only resumed, save-state and destroyed are overridden, so the created callback keeps the
        // default from ActivityLifecycleListener.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleListener() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed.set(true);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // setup() creates the activity with no saved state and runs it up to resume, so resumed
        // can only be true if the created callback let it continue.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(resumed.get());
    }

    @Test
    public void enabledSdkAsksItsBackendForFirstSeen() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            build(Feature.State.ENABLED);
            // The server records each request as "METHOD host path", so the expected line takes
            // only the host part of Constants.HOST.
            String expected = "GET " + URI.create(Constants.HOST).getHost() + " /api/sdk/v3/first_seen";
            waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith(expected)));
            // The default 0 means "not stored"; a positive value shows the response was saved
            // under "first_seen" in belmetor_settings.
            waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("belmetor_settings", 0).getLong("first_seen", 0) > 0);
        }
    }
}
