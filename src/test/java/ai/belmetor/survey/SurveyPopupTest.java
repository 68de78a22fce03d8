/*
 * Drives the survey popup against a StubServer that answers every host. A survey is stored on the
 * server, and SurveyActivity is started in one of two ways: through MainActivity's feedback button
 * with the auto-show preference on, or directly with survey and popup extras. popup() reads the
 * newest dialog, so it must follow showPopup(). The positive button must lead to a
 * ProgressSurveyFragment in a still-running activity. The negative button must finish the activity
 * and leave the stored survey without responses.
 */
package ai.belmetor.survey;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.ui.survey.ProgressSurveyFragment;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import unnamed.AppConfig;
import unnamed.Survey;
import unnamed.SurveysFetcher;

/** With survey auto-show on, the SDK offers the first unanswered survey in a popup before any of its pages. */
@RunWith(AppTestRunner.class)
public class SurveyPopupTest {

    /**
     * Builds the fields of a one-question survey. LinkedHashMap keeps the keys in insertion order,
     * and the question's title is what the popup's message is later checked against.
     */
    private static Map<String, Object> survey() {
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("id", 1);
        question.put("title", "What should we add?");
        question.put("type", 0);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("title", "Next feature");
        fields.put("questions", List.of(question));
        return fields;
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs the work it posted, so any dialog it shows is up before popup() looks.
     */
    private static SurveyActivity showPopup(Intent intent) {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Takes the most recent dialog that Robolectric recorded and fails unless that dialog is still
     * showing.
     */
    private static AlertDialog popup() {
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void autoShownSurveyIsOfferedInAPopupWhoseAnswerOpensItsPages() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            server.feedback.add("surveys", survey());
            // commit() writes synchronously, so the MainActivity built next already sees the flag
            // set.
            AppConfig.getPrefs().edit().putBoolean("instabug_survey_auto_on", true).commit();

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.feedback).performClick();
            // Lambdas capture only effectively final locals, so the found intent is kept in a
            // one-slot array.
            Intent[] surveyIntent = new Intent[1];
            waitFor(() -> {
                // Drains the started-activity queue on each round and skips intents whose
                // component is null or names another class. It stops once a SurveyActivity intent
                // is held; skipped intents are not put back.
                for (Intent started; surveyIntent[0] == null && (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                    surveyIntent[0] = SurveyActivity.class.getName().equals(started.getComponent() == null ? null
                            : started.getComponent().getClassName()) ? started : null;
                }
                return surveyIntent[0] != null;
            });

            SurveyActivity activity = showPopup(surveyIntent[0]);
            AlertDialog popup = popup();
            assertEquals("What should we add?", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
            // Idling after the click lets the dialog dismiss and the fragment transaction run
            // before the checks below.
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(popup.isShowing());
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.survey_fragment_container) instanceof ProgressSurveyFragment);
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void declinedPopupSkipsTheSurveyWithoutAnswers() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            // add returns the stored map, which the last assertion checks for a responses key.
            Map<String, Object> stored = server.feedback.add("surveys", survey());
            // Wraps the stored map as a one-element surveys array in JSON, so the Survey extra is
            // built by SurveysFetcher.firstUnanswered from the server's own copy.
            Survey survey = SurveysFetcher.firstUnanswered(
                    new org.json.JSONObject().put("surveys", new org.json.JSONArray().put(new org.json.JSONObject(stored))).toString());
            SurveyActivity activity = showPopup(new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class)
                    .putExtra("survey", survey).putExtra("popup", true));
            popup().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());
            assertFalse(stored.containsKey("responses"));
        }
    }
}
