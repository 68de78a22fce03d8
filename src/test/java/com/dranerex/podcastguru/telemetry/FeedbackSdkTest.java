/*
 * Tests the Belmetor feedback SDK as the app starts it: built at launch, enabled and opened from
 * the drawer's feedback item, and enabled again on a later start only when the last opening is
 * recent enough. Each test routes every network host to a StubServer, which is closed by
 * try-with-resources. The first test also checks which stored prefs become SDK user attributes and
 * which appear in the prefs text. The second test calls BelmetorHelper.initBelmetor directly, with
 * last-invocation times on either side of the cutoff.
 */
package com.dranerex.podcastguru.telemetry;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.settings.SettingsManager;
import stubs.server.StubServer;
import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.BelmetorHelper;
import unnamed.InvocationManager;
import unnamed.PodcastHelper;

/** The feedback SDK as the app starts it (PgApplication -> BelmetorHelper.initBelmetor) and opens it from the drawer. */
@RunWith(AppTestRunner.class)
public class FeedbackSdkTest {

    @Test
    public void theDrawersFeedbackEnablesTheSdkWithTheUserAttributesAndOpensIt() throws Exception {
        // All hosts are routed to the stub, so SDK and app requests stay inside the test.
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            // never opened before: the start builds the SDK disabled
            assertTrue(Belmetor.isBuilt());
            assertFalse(Belmetor.isEnabled());
            // Stored before the click, so the test can show this pref is kept out of the user
            // attributes and out of the appendPrefs text.
            BelmetorHelper.putPref("VIP order ID", "GPA.1");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            // Drops activities started during setup, so getNextStartedActivity returns the one the
            // feedback click starts.
            shadowOf(app).clearNextStartedActivities();

            // The single click must both enable the SDK and start the SDK's invoke action; the
            // checks below also cover the attributes pushed at that moment.
            activity.findViewById(R.id.feedback).performClick();
            assertTrue(Belmetor.isEnabled());
            assertEquals(InvocationManager.ACTION_INVOKE, shadowOf(app).getNextStartedActivity().getAction());
            assertEquals(PodcastHelper.getDeviceId(app), Belmetor.getUserAttribute("Device Id"));
            assertEquals("false", Belmetor.getUserAttribute("User is VIP"));
            assertNull(Belmetor.getUserAttribute("VIP order ID"));
            // width_dp is whatever the helper stored, so the attribute and the "width_dp: value\n"
            // line of appendPrefs are compared with that value, not a fixed number.
            String width = BelmetorHelper.getPrefs().getString("width_dp", null);
            assertEquals(width, Belmetor.getUserAttribute("width_dp"));
            assertEquals(PodcastHelper.getDeviceId(app), BelmetorHelper.getPrefOrAttribute("Device Id"));
            StringBuilder prefs = new StringBuilder();
            BelmetorHelper.appendPrefs(prefs);
            assertTrue(prefs.toString().contains("width_dp: " + width + "\n"));
            assertFalse(prefs.toString().contains("VIP order ID"));
            // Opening records the invocation time; the 60-second bound only allows for how long
            // the test takes.
            assertTrue(System.currentTimeMillis() - AppComponents.getInstance().getSettings(app).getLastInvocationTime() < 60_000);
        }
    }

    @Test
    public void withinItsActiveDaysAfterTheLastOpeningTheSdkStartsEnabledWithTheAppsSurveyAndThemeSettings() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            // 6 × 86,400,000 ms puts the last opening six days back, inside the active window, so
            // initBelmetor starts the SDK enabled.
            AppComponents.getInstance().getSettings(app).setLastInvocationTime(System.currentTimeMillis() - 6 * 86_400_000L);
            AppConfig.getPrefs().edit().putBoolean("instabug_survey_auto_on", true).commit();
            BelmetorHelper.initBelmetor();
            assertTrue(Belmetor.isEnabled());
            // The survey flag from app config is expected to reach the SDK's belmetor_survey prefs
            // as auto_showing_enabled; it is polled because it may be written after init returns.
            waitFor(() -> app.getSharedPreferences("belmetor_survey", Context.MODE_PRIVATE).getBoolean("auto_showing_enabled", false));
            assertEquals(app.getColor(R.color.sleepTimerButtonTextColor), SettingsManager.getInstance().getPrimaryColor());

            // Eight days back is outside the window, so the second init leaves the SDK disabled;
            // the cutoff therefore lies between six and eight days.
            AppComponents.getInstance().getSettings(app).setLastInvocationTime(System.currentTimeMillis() - 8 * 86_400_000L);
            BelmetorHelper.initBelmetor();
            assertFalse(Belmetor.isEnabled());
        }
    }
}
