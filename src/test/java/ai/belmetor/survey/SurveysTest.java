/*
 * Checks the auto-show path end to end with the SDK built against a StubServer. Of the two stored
 * surveys, the unanswered one must reach SurveyActivity. Answering it and closing the survey must
 * then post the answer onto the stored survey. The server is held in a field so the @After method
 * can close it after the test.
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

import android.app.Application;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;
import unnamed.Survey;
import unnamed.SurveysSettings;

/** Surveys at start: the first unanswered one is fetched and shown, and its answers reach the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveysTest {
    private StubServer server;

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * A non-empty responses list, here one response with no answers, is what marks a survey as
     * answered.
     */
    private static Map<String, Object> survey(String title, boolean answered) {
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("id", 1);
        question.put("title", "What should we add?");
        question.put("type", 1);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("title", title);
        fields.put("questions", List.of(question));
        if (answered) {
            fields.put("responses", List.of(Map.of("answers", List.of())));
        }
        return fields;
    }

    @Test
    public void autoShowOpensFirstUnansweredSurveyAndPostsItsAnswers() throws Exception {
        server = StubServer.start().routeAllHostsHere();
        Application app = RuntimeEnvironment.getApplication();
        new Belmetor.Builder(app, "test-token").setInvocationEvents(BelmetorInvocationEvent.NONE).build(Feature.State.ENABLED);
        // The answered survey is stored first, so picking the unanswered one cannot come down to
        // taking the first in the list.
        server.feedback.add("surveys", survey("Done already", true));
        Map<String, Object> open = server.feedback.add("surveys", survey("Next feature", false));

        // After auto-show is turned on, the test waits for the first started activity and expects
        // it to be SurveyActivity.
        SurveysSettings.setAutoShowingEnabled(true);
        Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SurveyActivity.class.getName(), started[0].getComponent().getClassName());

        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, started[0]).setup().get();
        Survey shown = activity.getSurvey();
        // The shown survey's id must equal the id held in the map stored for the Next feature
        // survey.
        assertEquals(open.get("id"), shown.id);
        shown.getQuestions().get(0).setAnswer("Chapters");
        // Closing the survey sends its answers; the wait below passes once the stored map gains a
        // responses key.
        activity.onSurveyClosed(shown);

        waitFor(() -> open.containsKey("responses"));
        assertTrue(open.get("responses").toString().contains("Chapters"));
        assertTrue(activity.isFinishing());
    }
}
