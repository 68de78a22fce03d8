package com.dranerex.podcastguru.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.CreatePodcastShortcutActivity;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Catalog;
import stubs.server.StubServer;
import unnamed.PodcastData;
import unnamed.PodcastHelper;
import unnamed.PodcastSubscriptionManager;

/** H.43: the launcher's "create shortcut" picker. */
@RunWith(AppTestRunner.class)
public class ShortcutPickerTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a test's application: start each test from its own database.
        PodcastDbUtil.database = null;
        PodcastSubscriptionManager.sInstance = null;
        server = StubServer.start().routeAllHostsHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    Podcast subscribe(Catalog.Podcast podcast) throws Exception {
        AtomicReference<PodcastData> data = new AtomicReference<>();
        PodcastHelper.loadPodcastDetails(app, String.valueOf(podcast.id), podcast.feedUrl(), data::set,
                error -> { throw new AssertionError(error); });
        waitFor(() -> data.get() != null);
        boolean[] done = {false};
        PodcastHelper.subscribePodcast(app, data.get().podcast, data.get().buildSummary(), null, () -> done[0] = true);
        waitFor(() -> done[0]);
        return data.get().podcast;
    }

    Activity openPicker() {
        return Robolectric.buildActivity(CreatePodcastShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
    }

    @Test
    public void pickingASubscribedPodcastReturnsAShortcutToItsEpisodeList() throws Exception {
        Podcast podcast = subscribe(server.catalog.addPodcast("Shortcut Cast", "Host"));
        Activity activity = openPicker();
        RecyclerView grid = activity.findViewById(R.id.podcast_list);
        waitFor(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            return grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 1;
        });

        grid.getChildAt(0).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent shortcut = shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(EpisodeListActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(podcast.getKey(), shortcut.getStringExtra("key_podcast_id"));
    }

    @Test
    public void withoutSubscriptionsThePickerShowsTheEmptyStateWithRetry() throws Exception {
        Activity activity = openPicker();
        waitFor(() -> activity.findViewById(R.id.error_tip) != null && activity.getString(R.string.error_no_podcast_found)
                .equals(((TextView) activity.findViewById(R.id.error_tip)).getText().toString()));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_button).getVisibility());
        assertTrue(!activity.isFinishing());
    }
}
