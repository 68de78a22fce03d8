/*
 * Drives the download manager's settings screens under Robolectric against the test server and
 * checks that each choice ends up in AppSettings. Before each test, setUp marks the user as
 * subscribed and enables the manager. The tests follow the flow between screens: automatic or
 * custom on the configuration screen, custom settings to the episodes screen and on to the podcast
 * chooser, the chooser's empty state to Discover, and the keep-count rule for unfinished episodes.
 * Clicks go through the click helper so that main-looper work runs before the next assertion, and
 * waitFor polls for results that arrive later.
 */
package com.dranerex.podcastguru.settings;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerChoosePodcastsActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerConfigurationActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerCustomSettingsActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerDeleteUncompletedSettingsActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerDownloadEpisodesSettingsActivity;
import com.dranerex.podcastguru.fragment.DiscoverFragment;
import com.dranerex.podcastguru.fragment.dlmanager.DLManagerCustomSettingsFragment;
import com.dranerex.podcastguru.model.Podcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Catalog;
import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.PodcastSettings;

/** The download manager's screens (VIP), from its configuration screen to the podcast choice. */
@RunWith(AppTestRunner.class)
public class DownloadManagerScreensTest extends AppTests.WithServer {
    /**
     * Holds the settings object that AppComponents hands out, cast to AppSettings. The tests read
     * back from it what the screens stored.
     */
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        settings = (AppSettings) AppComponents.getInstance().getSettings(app);
        // Both flags are set in setUp, before any screen is built, because every screen is created
        // inside the test methods.
        settings.setSubscribed(true);
        settings.setDownloadManagerEnabled(true);
    }

    /**
     * Clicks the view and then drains the main looper once, so anything the click posted there has
     * run. Work on other threads may still be pending, which is why some clicks are followed by
     * waitFor.
     */
    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void configurationSwitchesBetweenAutomaticAndCustomAndSummarisesTheRules() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist when
        // get() returns.
        DLManagerConfigurationActivity screen = Robolectric.buildActivity(DLManagerConfigurationActivity.class).setup().get();
        assertEquals(screen.getString(R.string.pref_adm_configure_ADM), screen.getSupportActionBar().getTitle());
        waitFor(() -> screen.findViewById(R.id.summary_txt) != null);
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_automatic)).isChecked());
        // The link to custom settings stays hidden while the automatic option is checked.
        assertEquals(View.GONE, screen.findViewById(R.id.custom_settings_txt).getVisibility());

        click(screen, R.id.rb_custom);
        // Choosing custom is written to settings at once, inside the click helper's looper drain.
        assertFalse(settings.isDownloadManagerAutomatic());
        click(screen, R.id.custom_settings_txt);
        // getNextStartedActivity removes the recorded intent from the queue, so each started
        // screen can be checked only once.
        assertEquals(DLManagerCustomSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        click(screen, R.id.rb_automatic);
        TextView summary = screen.findViewById(R.id.summary_txt);
        // The expected text is built from the same plural resource with the quantity 3, so the
        // check follows the resource's wording rather than a fixed string.
        String days = app.getResources().getQuantityString(R.plurals.n_days_after_download, 3, 3);
        waitFor(() -> String.valueOf(summary.getText()).contains(days));
        assertTrue(settings.isDownloadManagerAutomatic());
        assertTrue(String.valueOf(summary.getText()).contains(app.getString(R.string.pref_adm_all_subscribed_podcasts)));
        // Going back to automatic leaves deletion WITH_DELAY and unfinished episodes kept for 14
        // days.
        assertEquals(PodcastSettings.DownloadDeletePolicy.WITH_DELAY, settings.getDeleteMode());
        assertEquals(14, settings.getUncompletedKeepDays());
    }

    @Test
    public void customSettingsLeadToTheChosenPodcastsWhoseChoiceIsSaved() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Managed Cast", "Host");
        show.addEpisode("One", 2);
        // Subscribing returns the podcast's data. Its key is used later to check that the chooser
        // stored the podcast.
        Podcast podcast = AppTests.subscribe(app, show).podcast;
        DLManagerCustomSettingsActivity custom = Robolectric.buildActivity(DLManagerCustomSettingsActivity.class).setup().get();
        DLManagerCustomSettingsFragment preferences = AppTests.fragmentOf(custom, DLManagerCustomSettingsFragment.class);
        // With no custom rule saved yet, the delete-completed summary reads "do not delete".
        assertEquals(app.getString(R.string.pref_adm_do_not_delete), String.valueOf(preferences.mDeleteCompletedPreference.getSummary()));
        // The click only records an intent. That intent is then used to build the episodes screen.
        preferences.mEpisodesPreference.performClick();

        // The controller is kept so that this screen can be paused and resumed after the podcast
        // is chosen on the next screen.
        ActivityController<DLManagerDownloadEpisodesSettingsActivity> episodesController = Robolectric.buildActivity(
                DLManagerDownloadEpisodesSettingsActivity.class, shadowOf(custom).getNextStartedActivity()).setup();
        DLManagerDownloadEpisodesSettingsActivity episodes = episodesController.get();
        // The episodes screen starts with "selected" checked.
        waitFor(() -> episodes.findViewById(R.id.rb_selected) != null && ((RadioButton) episodes.findViewById(R.id.rb_selected)).isChecked());
        click(episodes, R.id.rb_all);
        assertTrue(settings.isDownloadAllNewEnabled());
        click(episodes, R.id.rb_selected);
        // Switching between "all" and "selected" flips the download-all-new setting each time.
        assertFalse(settings.isDownloadAllNewEnabled());
        assertEquals(View.VISIBLE, episodes.findViewById(R.id.choose_podcasts_txt).getVisibility());
        click(episodes, R.id.choose_podcasts_txt);

        DLManagerChoosePodcastsActivity choose = AppTests.launch(DLManagerChoosePodcastsActivity.class,
                shadowOf(episodes).getNextStartedActivity());
        RecyclerView list = choose.findViewById(R.id.podcast_list);
        // A RecyclerView only adds child views after layout, so each poll lays it out at 1080 by
        // 1920 before counting. One child means the single subscribed podcast.
        waitFor(() -> {
            AppTests.layOut(list, 1080, 1920);
            return list.getChildCount() == 1;
        });
        assertEquals(View.GONE, choose.findViewById(R.id.empty_state_view).getVisibility());
        // Ticking the row's checkbox turns on automatic download for that podcast's key.
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        assertTrue(settings.isAutoDownloadEnabledForPodcast(podcast.getKey()));

        // The count text is expected to read "1 podcast selected" once the episodes screen has
        // been paused and resumed.
        episodesController.pause().resume();
        TextView count = episodes.findViewById(R.id.podcast_number_txt);
        String one = app.getResources().getQuantityString(R.plurals.n_podcasts_selected, 1, 1);
        waitFor(() -> one.equals(String.valueOf(count.getText())));
    }

    @Test
    public void withoutSubscriptionsChoosingPodcastsLeadsToDiscover() throws Exception {
        // No podcast is subscribed in this test, so the chooser has nothing to list.
        DLManagerChoosePodcastsActivity choose = Robolectric.buildActivity(DLManagerChoosePodcastsActivity.class).setup().get();
        waitFor(() -> choose.findViewById(R.id.podcast_list) != null
                && choose.findViewById(R.id.podcast_list).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.empty_state_view).getVisibility());

        // The "take me there" button finishes the chooser and starts an intent with action
        // action_show_discover.
        click(choose, R.id.take_me_there);
        Intent discover = shadowOf(choose).getNextStartedActivity();
        assertTrue(choose.isFinishing());
        assertEquals("action_show_discover", discover.getAction());
        // The intent is handed to a new MainActivity, and the test waits until the fragment tagged
        // DiscoverFragment.TAG is resumed.
        MainActivity main = AppTests.launch(MainActivity.class, discover);
        waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(DiscoverFragment.TAG);
            return shown != null && shown.isResumed();
        });
    }

    @Test
    public void unfinishedEpisodesKeepTheChosenNumberOfDownloads() throws Exception {
        DLManagerDeleteUncompletedSettingsActivity screen =
                Robolectric.buildActivity(DLManagerDeleteUncompletedSettingsActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.rb_automatically_by_count) != null);
        // Choosing the by-count option reveals the container that holds the seek bar.
        click(screen, R.id.rb_automatically_by_count);
        View count = screen.findViewById(R.id.automatically_by_count_seekbar_container);
        assertEquals(View.VISIBLE, count.getVisibility());
        ((SeekBar) count.findViewById(R.id.seekbar)).setProgress(4);

        // Seek bar progress 4 is stored as a keep count of 5, so here the count is the progress
        // plus one.
        assertEquals(PodcastSettings.DeletePolicy.KEEPING_COUNT, settings.getDeletePolicy());
        assertEquals(5, settings.getUncompletedKeepEpisodeCount());
        // With the manager switched off, the delete policy reads DONT_DELETE even though
        // KEEPING_COUNT was just stored.
        settings.setDownloadManagerEnabled(false);
        assertEquals(PodcastSettings.DeletePolicy.DONT_DELETE, settings.getDeletePolicy());
    }
}
