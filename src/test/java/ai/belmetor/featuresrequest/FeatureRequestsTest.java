/*
 * Tests the feature-request screens by driving FeaturesRequestActivity against the server and app
 * inherited from AppTests.WithServer. setUp builds the SDK, seeds two features into the server's
 * "feature_requests" collection and then launches the activity, so the first load of the list sees
 * both. Each test reads the fragment in the container through top, waits until the list adapter
 * holds both rows, and then presses toolbar actions by position through clickAction. It then
 * checks either the maps the server stored or the fragment's own fields. The main looper is idled
 * after each navigation so the fragment transaction has committed before the next lookup.
 */
package ai.belmetor.featuresrequest;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import ai.belmetor.featuresrequest.ui.FeaturesRequestActivity;
import ai.belmetor.featuresrequest.ui.custom.ThanksActivity;
import ai.belmetor.featuresrequest.ui.featuredetails.FeatureDetailsFragment;
import ai.belmetor.featuresrequest.ui.featuresmain.FeaturesMainFragment;
import ai.belmetor.featuresrequest.ui.newfeature.NewFeatureFragment;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.Feature;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The feature-request screens against the stand-in SDK backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureRequestsTest extends AppTests.WithServer {
    private FeaturesRequestActivity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK is built before anything is seeded or launched, so the activity starts against
        // an enabled SDK with no invocation events.
        new Belmetor.Builder(app, "test-token").setInvocationEvents(BelmetorInvocationEvent.NONE).build(Feature.State.ENABLED);
        // The second feature has more votes (9 against 5) and the later updated_at (200 against
        // 100). The list shows it as row 0 even though it is stored at index 1 on the server.
        server.feedback.add("feature_requests", feature("Sleep timer per podcast", 5, 100));
        server.feedback.add("feature_requests", feature("Skip chapters", 9, 200));
        // setup() runs the activity through create, start and resume, so the main fragment is in
        // the container when the tests begin.
        activity = Robolectric.buildActivity(FeaturesRequestActivity.class, new Intent(app, FeaturesRequestActivity.class)).setup().get();
    }

    /**
     * created_at and updated_at take the same value and status is always "planned"; LinkedHashMap
     * keeps the fields in insertion order.
     */
    private static Map<String, Object> feature(String title, int votes, long updatedAt) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("title", title);
        fields.put("votes", votes);
        fields.put("status", "planned");
        fields.put("created_at", updatedAt);
        fields.put("updated_at", updatedAt);
        return fields;
    }

    /**
     * Class.cast returns null for an empty container and throws ClassCastException when another
     * fragment is on top, so a wrong screen fails at this call.
     */
    private <T extends Fragment> T top(Class<T> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.belmetor_features_request_fragment_container);
        return type.cast(fragment);
    }

    /** Opens the details of the first of the two listed features. */
    private FeatureDetailsFragment openFirstFeature() throws InterruptedException {
        FeaturesMainFragment main = top(FeaturesMainFragment.class);
        waitFor(() -> main.allFeaturesFragment != null && main.allFeaturesFragment.adapter != null
                && main.allFeaturesFragment.adapter.getItemCount() == 2);
        // Row 0 is "Skip chapters", which the server holds at index 1. That is why the voting and
        // comment tests read and edit get(1).
        main.allFeaturesFragment.showItemAt(0, main.allFeaturesFragment.adapter.getItem(0));
        // Idling lets the replace transaction commit; without it, top would still find the main
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return top(FeatureDetailsFragment.class);
    }

    /**
     * Index 0 is the first toolbar action: it opens the form on the main screen, sends on the form
     * and votes on the details screen.
     */
    private static void clickAction(Fragment fragment, int index) {
        ((ViewGroup) fragment.requireView().findViewById(R.id.belmetor_toolbar_actions)).getChildAt(index).performClick();
    }

    @Test
    public void listsBackendFeaturesAndPostsNewOneThenThanks() throws Exception {
        FeaturesMainFragment main = top(FeaturesMainFragment.class);
        waitFor(() -> main.allFeaturesFragment != null && main.allFeaturesFragment.adapter != null
                && main.allFeaturesFragment.adapter.getItemCount() == 2);
        // "Skip chapters" is listed first although it was added second.
        assertEquals("Skip chapters", main.allFeaturesFragment.adapter.getItem(0).getTitle());

        clickAction(main, 0);
        shadowOf(Looper.getMainLooper()).idle();
        NewFeatureFragment form = top(NewFeatureFragment.class);
        form.titleEditText.setText("Queue from widget");
        form.emailEditText.setText("listener@example.com");
        clickAction(form, 0);
        // The post appends a third map, so the new feature is at index 2.
        waitFor(() -> server.feedback.items("feature_requests").size() == 3);
        assertEquals("Queue from widget", server.feedback.items("feature_requests").get(2).get("title"));
        // peek only waits without consuming the intent; getNextStartedActivity then takes it for
        // the class check.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ThanksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondVoteTakesTheFirstBack() throws Exception {
        FeatureDetailsFragment details = openFirstFeature();
        assertNotNull(details);
        List<Map<String, Object>> features = server.feedback.items("feature_requests");

        clickAction(details, 0);
        waitFor(() -> details.feature.isVoted());
        // A vote raises the stored count from 9 to 10.
        assertEquals(10, ((Number) features.get(1).get("votes")).intValue());

        // The second press on the same action withdraws the vote, returning the count to 9 and
        // clearing isVoted.
        clickAction(details, 0);
        waitFor(() -> !details.feature.isVoted());
        assertEquals(9, ((Number) features.get(1).get("votes")).intValue());
    }

    @Test
    public void featureWithoutCommentsGivesItsTimelineNoHeight() throws Exception {
        FeatureDetailsFragment details = openFirstFeature();
        // The height starts as WRAP_CONTENT; the test waits until the fragment has sized the
        // timeline, which for a feature with no comments is 0.
        waitFor(() -> details.listView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT);
        assertEquals(0, details.listView.getLayoutParams().height);
    }

    @Test
    public void featureMarkedCompletedInItsTimelineCannotBeVoted() throws Exception {
        Map<String, Object> completed = new LinkedHashMap<>();
        completed.put("name", "Team");
        completed.put("status", "completed");
        completed.put("created_at", 300);
        // The comment goes on index 1, the feature openFirstFeature opens, so its timeline has
        // exactly this one entry.
        server.feedback.items("feature_requests").get(1).put("comments", Collections.singletonList(completed));

        FeatureDetailsFragment details = openFirstFeature();
        waitFor(() -> details.items.size() == 1);
        assertFalse(details.voteLayout.isEnabled());
    }
}
