/*
 * Drives the feedback SDK's screens under Robolectric against a stub backend. show() starts the
 * prompt activity, and its list entries start the bug form or the feature-request screen. A sent
 * report or a recorded crash is then checked in the stub server's feedback collections.
 * Robolectric records started activities but does not run them, so each test builds every activity
 * itself from the intent a shadow recorded.
 */
package ai.belmetor;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belmetor.bug.invocation.invocationdialog.InstabugDialogActivity;
import ai.belmetor.bug.view.BelmetorThanksActivity;
import ai.belmetor.bug.view.reporting.ReportingContainerActivity;
import ai.belmetor.common.photopicker.PhotoPickerActivity;
import ai.belmetor.crash.CrashContentProvider;
import ai.belmetor.featuresrequest.ui.FeaturesRequestActivity;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.Feature;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** The feedback SDK's screens as the app's drawer reaches them through Belmetor.show(). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkScreensTest extends AppTests.WithServer {
    @Before
    public void setUp() throws Exception {
        // This runs before each test, so every test starts from a freshly built, enabled SDK; NONE
        // leaves the explicit show() calls as the only way the prompt opens.
        new Belmetor.Builder(app, "test-token").setInvocationEvents(BelmetorInvocationEvent.NONE).build(Feature.State.ENABLED);
    }

    /**
     * Polls until the named collection has at least one item, then returns it as read after the
     * wait, so the caller's size check also catches a second upload that arrived in time.
     */
    private static List<Map<String, Object>> await(StubServer server, String collection) throws InterruptedException {
        waitFor(() -> !server.feedback.items(collection).isEmpty());
        return server.feedback.items(collection);
    }

    @Test
    public void promptOpensBugFormWhoseReportReachesBackendThenThanks() throws Exception {
        Belmetor.show();
        // The prompt's intent is taken from the application's shadow, where the start was recorded
        // but not run.
        Intent promptIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull(promptIntent);
        InstabugDialogActivity prompt = Robolectric.buildActivity(InstabugDialogActivity.class, promptIntent).setup().get();
        ListView items = prompt.findViewById(R.id.ibg_dialog_list);
        // Entry 0 must be the report-bug item; getView renders that row so its label can be
        // compared with the string resource.
        assertEquals(app.getString(R.string.ibg_invocation_report_bug), ((android.widget.TextView) items.getAdapter().getView(0, null, items)).getText().toString());
        // The click passes a null view, so starting the form must depend only on the position.
        items.performItemClick(null, 0, 0);

        // The form's intent is read from the prompt's own shadow, because the prompt activity is
        // what starts it.
        Intent formIntent = shadowOf(prompt).getNextStartedActivity();
        ReportingContainerActivity form = Robolectric.buildActivity(ReportingContainerActivity.class, formIntent).setup().get();
        ((EditText) form.findViewById(R.id.ibg_report_message)).setText("Playback stops after a call");
        ((EditText) form.findViewById(R.id.ibg_report_email)).setText("listener@example.com");
        // The attach button must start the photo picker, and the test then gives the picker's
        // result itself.
        form.findViewById(R.id.ibg_report_attach).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picked image is a small file written to the cache directory and handed back as a
        // file Uri.
        File image = new File(app.getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3, 4, 5});
        }
        // receiveResult delivers RESULT_OK with the file Uri to the form as if the picker had
        // returned, which adds the attachment counted at the end.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        form.findViewById(R.id.ibg_report_send).performClick();

        // The thanks screen must be started right after sending, before any backend check; the
        // upload is waited for afterwards.
        assertEquals(BelmetorThanksActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        List<Map<String, Object>> bugs = await(server, "bugs");
        assertEquals(1, bugs.size());
        @SuppressWarnings("unchecked")
        Map<String, Object> bug = (Map<String, Object>) bugs.get(0).get("bug");
        assertEquals("bug", bug.get("type"));
        assertEquals("Playback stops after a call", bug.get("title"));
        assertEquals("listener@example.com", bug.get("email"));
        // Attachments are waited for on their own because they can reach the server after the bug
        // record.
        waitFor(() -> bugs.get(0).containsKey("attachments"));
        List<?> attachments = (List<?>) bugs.get(0).get("attachments");
        // Exactly one attachment is expected: the single image picked above.
        assertEquals(1, attachments.size());
    }

    @Test
    public void promptOffersFeatureRequests() {
        // This test goes only as far as the prompt and never touches the form.
        Belmetor.show();
        InstabugDialogActivity prompt = Robolectric.buildActivity(InstabugDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView items = prompt.findViewById(R.id.ibg_dialog_list);
        // The feature-requests entry must sit at position 3 of the prompt list.
        assertEquals(app.getString(R.string.ibg_invocation_feature_requests),
                ((android.widget.TextView) items.getAdapter().getView(3, null, items)).getText().toString());
        items.performItemClick(null, 3, 3);
        assertEquals(FeaturesRequestActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyMessageIsNotSent() {
        // The form is built directly with the question report type, without going through the
        // prompt.
        ReportingContainerActivity form = Robolectric.buildActivity(ReportingContainerActivity.class,
                new Intent(app, ReportingContainerActivity.class).putExtra(ReportingContainerActivity.EXTRA_REPORT_TYPE,
                        ReportingContainerActivity.TYPE_QUESTION)).setup().get();
        // Sending with an empty message must put an error on the message field and start no
        // activity, so no thanks screen appears.
        form.findViewById(R.id.ibg_report_send).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.ibg_report_message)).getError());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void uncaughtCrashIsRecordedThenSentOnNextStart() throws Exception {
        // The original default handler is saved, replaced by a no-op for the test, and restored in
        // finally so later tests see it unchanged.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        try {
            // Setting up the crash content provider and idling the main looper starts the SDK's
            // crash handling; the test then calls whatever default handler is installed after
            // that.
            Robolectric.setupContentProvider(CrashContentProvider.class);
            ShadowLooper.idleMainLooper();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("Feed parser failed"));
            // Right after the crash nothing has been uploaded yet; the crash is only recorded.
            assertTrue(server.feedback.items("crashes").isEmpty());

            // A second provider setup acts as the next start, which must send the recorded crash.
            Robolectric.setupContentProvider(CrashContentProvider.class);
            ShadowLooper.idleMainLooper();
            List<Map<String, Object>> crashes = await(server, "crashes");
            assertEquals(1, crashes.size());
            // The uploaded crash's exception text must contain the original exception message.
            assertTrue(String.valueOf(((Map<?, ?>) crashes.get(0).get("crash")).get("exception")).contains("Feed parser failed"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
