/*
 * Drives the launcher shortcut paths under Robolectric against the server that AppTests.WithServer
 * provides. Two tests go through the picker that openPicker builds: one with a subscribed podcast,
 * which expects an OK result carrying a shortcut intent, and one with no subscriptions, which
 * expects the empty state. The other two go through EpisodeListActivity. One pins a shortcut from
 * its menu, and the other starts the screen from a shortcut whose podcast id the server's catalog
 * was never given.
 */
package com.dranerex.podcastguru.shortcut;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.CreatePodcastShortcutActivity;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.model.Podcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The launcher's "create shortcut" picker. */
@RunWith(AppTestRunner.class)
public class ShortcutPickerTest extends AppTests.WithServer {
    /**
     * Builds the picker the way a launcher starts it, with ACTION_CREATE_SHORTCUT, and runs setup
     * so the activity is created, started and resumed.
     */
    Activity openPicker() {
        return Robolectric.buildActivity(CreatePodcastShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
    }

    @Test
    public void pickingASubscribedPodcastReturnsAShortcutToItsEpisodeList() throws Exception {
        Podcast podcast = AppTests.subscribe(app, server.catalog.addPodcast("Shortcut Cast", "Host")).podcast;
        Activity activity = openPicker();
        RecyclerView grid = activity.findViewById(R.id.podcast_list);
        // The grid fills asynchronously, so it is laid out again on every poll; children exist
        // only after layout, and exactly one is expected for the one subscription.
        waitFor(() -> {
            AppTests.layOut(grid, 1080, 1920);
            return grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 1;
        });

        grid.getChildAt(0).performClick();
        // The picker sets its result and then finishes, so the result code and intent are read
        // only once isFinishing turns true.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result follows the legacy create-shortcut contract: the launch intent is in
        // EXTRA_SHORTCUT_INTENT and the label in EXTRA_SHORTCUT_NAME.
        Intent shortcut = shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(EpisodeListActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(podcast.getKey(), shortcut.getStringExtra("key_podcast_id"));
        assertEquals("Shortcut Cast", shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    @Test
    public void podcastScreenPinsAShortcutLabelledWithThePodcastsName() throws Exception {
        Podcast podcast = AppTests.load(app, server.catalog.addPodcast("Pinned Cast", "Host")).podcast;
        EpisodeListActivity activity = Robolectric.buildActivity(EpisodeListActivity.class,
                EpisodeListActivity.createPodcastIntent(app, podcast, false)).setup().get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.create_shortcut));

        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Pinning completes asynchronously, so this waits for the first pinned shortcut to appear
        // and returns it.
        ShortcutInfo pinned = waitFor(() -> shortcuts.getPinnedShortcuts().stream().findFirst().orElse(null));
        assertEquals(podcast.getKey(), pinned.getId());
        assertEquals("Pinned Cast", pinned.getShortLabel().toString());
    }

    @Test
    public void aShortcutToAPodcastTheDirectoryDoesNotKnowSaysSoAndOpensTheApp() throws Exception {
        // The intent carries only the id extra, and the server's catalog has no podcast with that
        // id, so loading the podcast fails.
        Intent shortcut = new Intent(app, EpisodeListActivity.class).putExtra("key_podcast_id", "424242");
        EpisodeListActivity activity = Robolectric.buildActivity(EpisodeListActivity.class, shortcut).setup().get();

        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.cannot_load_podcast_data), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutSubscriptionsThePickerShowsTheEmptyStateWithRetry() throws Exception {
        Activity activity = openPicker();
        // The error tip may not be in the layout until loading ends, so the wait checks that the
        // view exists before comparing its text with the no-podcast message.
        waitFor(() -> activity.findViewById(R.id.error_tip) != null && activity.getString(R.string.error_no_podcast_found)
                .equals(((TextView) activity.findViewById(R.id.error_tip)).getText().toString()));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_button).getVisibility());
        assertTrue(!activity.isFinishing());
    }
}
