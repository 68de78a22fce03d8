/*
 * Runs a two-question survey through SurveyActivity against a StubServer and checks that the
 * answers reach the server's stored copy. The survey is added to the server first and parsed back
 * with Survey.fromJson, so the activity works on the fields the server stored. shown idles the
 * main looper before each container lookup so the current page's transaction has committed. The
 * test casts each result to the page type it expects, and tearDown closes the server.
 */
package ai.belmetor.survey;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.Feature;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.ui.survey.ProgressSurveyFragment;
import ai.belmetor.survey.ui.survey.mcq.partial.PartialMcqFragment;
import ai.belmetor.survey.ui.survey.text.BaseTextFragment;
import ai.belmetor.survey.ui.survey.thankspage.ThanksPageFragment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;
import unnamed.Survey;

/** A survey shown by SurveyActivity: partial first question, then the full pages, then thanks; closing sends the answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyPagesTest {
    /**
     * It is kept in a field, not opened with try-with-resources, so tearDown can close it after
     * the test.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * As this test uses the type codes, 1 is the question with options and 0 is the text question
     * with an empty list.
     */
    private static Map<String, Object> question(int id, String title, int type, List<String> options) {
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("id", id);
        question.put("title", title);
        question.put("type", type);
        question.put("options", options);
        return question;
    }

    private static Fragment shown(SurveyActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.survey_fragment_container);
    }

    @Test
    public void answersGivenOnThePagesAreSentWhenTheThanksPageCloses() throws Exception {
        server = StubServer.start().routeAllHostsHere();
        Application app = RuntimeEnvironment.getApplication();
        new Belmetor.Builder(app, "test-token").setInvocationEvents(BelmetorInvocationEvent.NONE).build(Feature.State.ENABLED);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("title", "Next feature");
        fields.put("questions", List.of(question(1, "Which one?", 1, List.of("Chapters", "Transcripts")),
                question(2, "Why?", 0, List.of())));
        // The map returned by add is the one the test later polls for "responses".
        Map<String, Object> stored = server.feedback.add("surveys", fields);
        Survey survey = Survey.fromJson(new JSONObject(stored));

        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class,
                new Intent(app, SurveyActivity.class).putExtra("survey", survey)).setup().get();
        PartialMcqFragment partial = (PartialMcqFragment) shown(activity);
        // getView(1, ...) builds the row for the second option, "Transcripts", and clicking its
        // option view picks that answer.
        partial.optionsAdapter.getView(1, null, partial.gridView).findViewById(R.id.ibg_survey_mcq_option).performClick();

        ProgressSurveyFragment full = (ProgressSurveyFragment) shown(activity);
        // The first question is already answered, so the full pages open at index 1, the text
        // question.
        assertEquals(1, full.currentIndex);
        BaseTextFragment textPage = (BaseTextFragment) full.pages.get(1);
        // Moving the main looper clock forward 300 ms runs any work posted with up to that delay
        // before the field is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        textPage.inputField.setText("Offline listening");
        full.nextButton.performClick();

        ThanksPageFragment thanks = (ThanksPageFragment) shown(activity);
        thanks.closeButton.performClick();
        // Pressing close on the thanks page finishes the activity.
        assertTrue(activity.isFinishing());
        // The answers are sent asynchronously, so the test waits until the stored map gains
        // "responses".
        waitFor(() -> stored.containsKey("responses"));
        String responses = String.valueOf(stored.get("responses"));
        // Both answers must appear, the picked option and the typed text; the message shows what
        // was stored.
        assertTrue(responses, responses.contains("Transcripts") && responses.contains("Offline listening"));
    }
}
