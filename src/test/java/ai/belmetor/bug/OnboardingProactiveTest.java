/*
 * Checks three SDK flows with the app's own test runner and a stub server routing all hosts. The
 * flows are the welcome message shown after the SDK starts, the proactive dialog raised when a
 * frustrating experience is detected, and the report form's list of what a report includes.
 * Helpers either find the next started activity of a class among the intents the application
 * shadow records, or confirm that none starts while the main looper is advanced one second at a
 * time. The proactive tests mark proactive reporting as available and fetch the reporter from the
 * bug plugin. They then feed it detected, synced and config-updated events and watch what it
 * starts or stores.
 */
package ai.belmetor.bug;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belmetor.bug.invocation.invocationdialog.InstabugDialogActivity;
import ai.belmetor.bug.onboardingbugreporting.OnboardingActivity;
import ai.belmetor.bug.proactivereporting.ui.ProactiveReportingDialogActivity;
import ai.belmetor.bug.view.BelmetorThanksActivity;
import ai.belmetor.bug.view.reporting.ReportingContainerActivity;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.Feature;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEvent;
import ai.belmetor.library.settings.SettingsManager;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import unnamed.BugReportingSession;
import unnamed.FrustratingExperienceReporter;
import unnamed.ReportingSettings;

/** The SDK's welcome message, its proactive reporting dialog and the report form's disclaimers, in the running app. */
@RunWith(AppTestRunner.class)
public class OnboardingProactiveTest {
    private Application app;

    @Before
    public void setUp() {
        // Each test uses the Robolectric application to read shadow intents, strings and the
        // package manager.
        app = RuntimeEnvironment.getApplication();
    }

    /** The SDK's own frustrating-experience reporter, with proactive reporting made available as the backend would. */
    private static FrustratingExperienceReporter reporter() {
        // The flag is set on the shared settings object before the reporter is returned, so every
        // test that calls this helper has proactive reporting switched on.
        ReportingSettings.INSTANCE.setProactiveReportingBEAvailability(true);
        // The reporter is read straight from the registered bug plugin, so events go to the same
        // instance the SDK itself uses.
        return ((BugPlugin) InstabugCore.getXPlugin(BugPlugin.class)).frustratingExperienceReporter;
    }

    private MainActivity startWithSdkEnabled() throws InterruptedException {
        // Builds the main activity and taps its feedback view. Callers continue only once the
        // prompt activity has been started in response.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.feedback).performClick();
        nextStarted(InstabugDialogActivity.class, 0);
        return main;
    }

    private boolean isFor(Intent intent, Class<?> activity) {
        // Matching goes through the package manager, so intents carrying only an action also
        // count. A null resolve result means nothing handles the intent, and the result is false.
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo.name.equals(activity.getName());
    }

    /** The next activity of that class started (others started before it are passed over). */
    private Intent nextStarted(Class<?> activity, long stepMillis) throws InterruptedException {
        // The single-element array lets the lambda keep a match across polls, since a lambda
        // cannot assign a local variable.
        Intent[] found = {null};
        waitFor(stepMillis, () -> {
            // Each poll drains recorded intents until one matches. Non-matching intents are
            // consumed, so a later call cannot find them again.
            for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = isFor(intent, activity) ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Advances the main looper one second at a time, up to the given count, and checks every
     * intent started meanwhile. For example, 11 lets delayed work of up to eleven seconds run. It
     * returns false only after all those seconds pass with no match.
     */
    private boolean startsWithin(Class<?> activity, long seconds) {
        for (long i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Every intent recorded so far is drained each second, so a match at any point returns
            // true at once.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (isFor(intent, activity)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void welcomeMessageShowsOnceAfterTheSdkStartsThenDismissesItself() throws Exception {
        // try-with-resources closes the stub server when the test ends, even when an assertion
        // fails.
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            // The main activity is set up before the SDK is built, so the SDK starts with an app
            // screen already present.
            Robolectric.buildActivity(MainActivity.class).setup();
            new Belmetor.Builder(app, "test-token").build(Feature.State.ENABLED);

            // This welcome has one page, and its title and text must be the live welcome title and
            // the shake step content.
            OnboardingActivity welcome = Robolectric.buildActivity(OnboardingActivity.class, nextStarted(OnboardingActivity.class, 1000)).setup().get();
            assertEquals(1, welcome.adapter.getCount());
            assertEquals(app.getString(R.string.ib_str_live_welcome_message_title), text(welcome.viewPager, R.id.ibg_onboarding_title));
            assertEquals(app.getString(R.string.ib_str_beta_welcome_how_to_report_step_content_shake), text(welcome.viewPager, R.id.ibg_onboarding_text));
            // Once the welcome is shown, the auto-show flag is off; the final check relies on it
            // staying off.
            assertFalse(SettingsManager.getInstance().shouldAutoShowOnboarding());
            // Within five seconds of looper time the welcome must finish itself, and the showing
            // flag must be cleared by then.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertTrue(welcome.isFinishing());
            assertFalse(SettingsManager.getInstance().isOnboardingShowing());

            // Building the SDK a second time must start no welcome within eleven seconds, because
            // it shows only once.
            new Belmetor.Builder(app, "test-token").build(Feature.State.ENABLED);
            assertFalse(startsWithin(OnboardingActivity.class, 11));
        }
    }

    @Test
    public void appWithoutInvocationEventsShowsNoWelcomeMessage() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            // The SDK is enabled, yet no welcome starts within eleven seconds, and the auto-show
            // flag is still set because the welcome was never shown.
            startWithSdkEnabled();
            assertTrue(Belmetor.isEnabled());
            assertFalse(startsWithin(OnboardingActivity.class, 11));
            assertTrue(SettingsManager.getInstance().shouldAutoShowOnboarding());
        }
    }

    @Test
    public void betaWelcomeOffersItsButtonOnlyOnTheLastPage() {
        // The state passed to newIntent here gives a welcome with three pages.
        OnboardingActivity welcome = Robolectric.buildActivity(OnboardingActivity.class, OnboardingActivity.newIntent(app, 1)).setup().get();
        assertEquals(3, welcome.adapter.getCount());
        // The button is GONE on the first page, INVISIBLE on the middle one and VISIBLE only on
        // the last, and clicking it there finishes the activity.
        assertEquals(View.GONE, welcome.button.getVisibility());
        welcome.viewPager.setCurrentItem(1);
        assertEquals(View.INVISIBLE, welcome.button.getVisibility());
        welcome.viewPager.setCurrentItem(2);
        assertEquals(View.VISIBLE, welcome.button.getVisibility());
        welcome.button.performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void frustratingExperienceDialogLeadsToAReportWithItsCategoriesAndScreenshot() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            startWithSdkEnabled();
            // A detection with a name and id 42 must make the reporter start the proactive dialog.
            reporter().onEvent(new FrustratingExperienceEvent.Detected("Force restarts", 42L));

            ProactiveReportingDialogActivity modal = Robolectric.buildActivity(ProactiveReportingDialogActivity.class,
                    nextStarted(ProactiveReportingDialogActivity.class, 100)).setup().get();
            // The modal's message and title come from string resources, and the title is the one
            // for the force-restarts kind.
            assertTrue(modal.dialog.isShowing());
            assertEquals(app.getString(R.string.ibg_proactive_modal_message), text(modal.dialog.getWindow().getDecorView(), android.R.id.message));
            assertEquals(app.getString(R.string.ibg_proactive_force_restarts_title),
                    text(modal.dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
            // Accepting must start the report form and finish the modal. The form's intent is
            // fetched before the finish is awaited.
            modal.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            Intent formIntent = nextStarted(ReportingContainerActivity.class, 0);
            waitFor(modal::isFinishing);
            ReportingContainerActivity form = Robolectric.buildActivity(ReportingContainerActivity.class, formIntent).setup().get();
            ((EditText) form.findViewById(R.id.ibg_report_message)).setText("It restarted while downloading");
            form.findViewById(R.id.ibg_report_send).performClick();
            assertEquals(BelmetorThanksActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

            // The list is read once and then polled, so it must be the server's live list for the
            // wait to see items added later.
            List<Map<String, Object>> bugs = server.feedback.items("bugs");
            waitFor(() -> !bugs.isEmpty() && bugs.get(0).containsKey("attachments"));
            Map<?, ?> bug = (Map<?, ?>) bugs.get(0).get("bug");
            // The report carries the category path and detection id 42. The id is compared as a
            // double, so any stored numeric type passes.
            assertEquals(List.of("Frustrating experience", "Force restarts"), bug.get("categories"));
            assertEquals(42.0, ((Number) bug.get("frustrating_experience_id")).doubleValue(), 0);
            // One attachment is expected even though this test attaches nothing itself.
            assertEquals(1, ((List<?>) bugs.get(0).get("attachments")).size());
        }
    }

    @Test
    public void ignoredDialogClosesWithoutAReport() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            startWithSdkEnabled();
            reporter().onEvent(new FrustratingExperienceEvent.Detected("Force restarts", 7L));
            ProactiveReportingDialogActivity modal = Robolectric.buildActivity(ProactiveReportingDialogActivity.class,
                    nextStarted(ProactiveReportingDialogActivity.class, 100)).setup().get();
            // Pressing the negative button must finish the modal and start no form within two
            // seconds. It must also leave the session without a current report.
            modal.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(modal.isFinishing());
            assertFalse(startsWithin(ReportingContainerActivity.class, 2));
            assertNull(BugReportingSession.getInstance().getCurrentReport());
        }
    }

    @Test
    public void backendIdOfTheExperienceGoesWithTheReportBeingWrittenOrWaitsForItsReport() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            MainActivity main = startWithSdkEnabled();
            // Attaching the main activity creates a current report, and its internal id is set to
            // 5 to match the first synced event.
            BugReportingSession.getInstance().attachActivity(main);
            BugReportingSession.getInstance().getCurrentReport().setInternalId(5L);
            FrustratingExperienceReporter reporter = reporter();
            // The sync for id 5 matches the report being written, so fx-5 goes onto that report.
            // The sync for id 6 has no report yet, so it is kept in syncedIds under 6.
            reporter.onEvent(new FrustratingExperienceEvent.Synced(5L, "fx-5"));
            reporter.onEvent(new FrustratingExperienceEvent.Synced(6L, "fx-6"));
            waitFor(() -> "fx-5".equals(BugReportingSession.getInstance().getCurrentReport().externalId));
            waitFor(() -> "fx-6".equals(reporter.syncedIds.get(6L)));
            // Id 5 must not stay in syncedIds, because it was handed to the report instead.
            assertFalse(reporter.syncedIds.containsKey(5L));

            ReportingContainerActivity form = Robolectric.buildActivity(ReportingContainerActivity.class,
                    nextStarted(ReportingContainerActivity.class, 0)).setup().get();
            ((EditText) form.findViewById(R.id.ibg_report_message)).setText("Stuck on the splash screen");
            form.findViewById(R.id.ibg_report_send).performClick();
            List<Map<String, Object>> bugs = server.feedback.items("bugs");
            waitFor(() -> !bugs.isEmpty());
            // The sent report must carry fx-5 under its external-id key.
            assertEquals("fx-5", ((Map<?, ?>) bugs.get(0).get("bug")).get("frustrating_experience_external_id"));
        }
    }

    @Test
    public void detectionWithinTheGapWaitsUntilTheSettingsChange() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            startWithSdkEnabled();
            FrustratingExperienceReporter reporter = reporter();
            // A last modal time of now and a gap value of 3600 put this detection inside the gap.
            // The reporter must then hold it in pendingDetected instead of starting the dialog.
            ReportingSettings.INSTANCE.setLastModalTime(System.currentTimeMillis());
            ReportingSettings.INSTANCE.setModalsGapBEValue(3600);
            reporter.onEvent(new FrustratingExperienceEvent.Detected("Force restarts", 9L));
            waitFor(() -> reporter.pendingDetected != null);
            assertFalse(startsWithin(ProactiveReportingDialogActivity.class, 2));

            // A config update with the gap unchanged still starts nothing. Once the gap is set to
            // 0, the next update releases the pending detection, and the dialog's intent carries
            // its id 9.
            reporter.onEvent(FrustratingExperienceEvent.ConfigUpdated.INSTANCE);
            assertFalse(startsWithin(ProactiveReportingDialogActivity.class, 2));
            ReportingSettings.INSTANCE.setModalsGapBEValue(0);
            reporter.onEvent(FrustratingExperienceEvent.ConfigUpdated.INSTANCE);
            assertEquals(9L, nextStarted(ProactiveReportingDialogActivity.class, 100).getLongExtra("frustrating_experience_id", 0));
        }
    }

    @Test
    public void reportFormShowsWhatTheReportIncludesAndBackReturnsToTheForm() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            startWithSdkEnabled();
            // The form is built from a plain intent with no report-type extra.
            ReportingContainerActivity form = Robolectric.buildActivity(ReportingContainerActivity.class,
                    new Intent(app, ReportingContainerActivity.class)).setup().get();
            String title = String.valueOf(form.getTitle());
            // Tapping the disclaimer opens its list inside the same activity and changes the
            // title; idling lets the fragment transaction run.
            form.findViewById(R.id.ibg_report_disclaimer).performClick();
            ShadowLooper.idleMainLooper();

            ListView list = form.findViewById(R.id.ibg_disclaimer_list);
            assertEquals(app.getString(R.string.ibg_disclaimer_list_title), String.valueOf(form.getTitle()));
            // The list must have four rows, and the first shows the app's package name.
            assertEquals(4, list.getAdapter().getCount());
            assertEquals(app.getPackageName(), text(list.getAdapter().getView(0, null, list), R.id.ibg_disclaimer_value));
            // Clicking row 0 adds one back stack entry. Clicking row 3 then shows details text
            // that includes the VIP line.
            list.performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            assertEquals(1, form.getSupportFragmentManager().getBackStackEntryCount());
            list.performItemClick(null, 3, 3);
            ShadowLooper.idleMainLooper();
            assertTrue(text(form.getWindow().getDecorView(), R.id.ibg_disclaimer_details_text).contains("User is VIP: false"));

            // Two back presses must empty the back stack and restore the form's original title,
            // without finishing the activity.
            form.onBackPressed();
            form.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(0, form.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(title, String.valueOf(form.getTitle()));
            assertFalse(form.isFinishing());
        }
    }
}
