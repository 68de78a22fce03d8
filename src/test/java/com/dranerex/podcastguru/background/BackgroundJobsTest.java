/*
 * Tests the app's download, offline-list and background-job paths end to end against a local
 * StubServer that answers requests for every host, so feeds and media come from the test's own
 * catalog. Most tests follow one order: add podcasts and episodes to the catalog, subscribe
 * through the app's store, change the catalog again, then trigger the app path under test and poll
 * its results with waitFor. The static helpers share the Robolectric application context and the
 * app singletons reached through AppComponents and getInstance. bindDownloadService has to run
 * before anything starts a download, and checkNewEpisodes runs the worker on its own thread
 * through offMainThread.
 */
package com.dranerex.podcastguru.background;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.RemoteMessage;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.BecomeVipActivity;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.playlist.PlaylistActivity;
import com.dranerex.podcastguru.activity.settings.DataSettingsActivity;
import com.dranerex.podcastguru.activity.settings.PodcastSettingsActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerConfigurationActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerDeleteCompletedSettingsActivity;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.fragment.OfflineEpisodesListFragment;
import com.dranerex.podcastguru.fragment.settings.SettingsFragment;
import com.dranerex.podcastguru.jobservice.RetryDownloadJobService;
import com.dranerex.podcastguru.jobservice.subscribed.AutoRemoveEpisodeJobService;
import com.dranerex.podcastguru.service.PodcastNewEpisodeService;
import com.dranerex.podcastguru.worker.CheckNewEpisodesWorker;
import com.dranerex.kitchensink.audio.AudioCache;
import com.dranerex.kitchensink.dialog.ConfirmationDialogFragment;
import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.vallanor.android.http.download.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.Catalog;
import stubs.server.StubServer;
import unnamed.AnalyticsLogger;
import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.AutoCacheManager;
import unnamed.AutoDownloadManager;
import unnamed.AutoDownloadMode;
import unnamed.Cancelable;
import unnamed.DownloadPaths;
import unnamed.ListenTimeTracker;
import unnamed.OfflineEpisodeRepository;
import unnamed.PlaylistEngine;
import unnamed.PodcastFeedLoader;
import unnamed.PodcastHelper;
import unnamed.PodcastSettings;
import unnamed.SortOrder;

/** Downloads, the offline list and the background jobs, each started where the app starts it. */
@RunWith(AppTestRunner.class)
public class BackgroundJobsTest {

    /** Subscribes as the app does: the feed is read, then the subscription store stores podcast and episodes. */
    static Podcast subscribe(Context context, Catalog.Podcast show) throws Exception {
        // The podcast is built from a live read of the catalog feed, so it holds only the episodes
        // the catalog serves at this moment; episodes added later reach the database only through
        // another fetch, such as the new-episode check.
        Podcast podcast = PodcastFeedLoader.fetchPodcastOrThrow(context, show.feedUrl(), null, 10000);
        // Stays null until the store's callback runs, then holds "ok" or the error object, so the
        // wait below can tell "not finished" apart from "failed".
        AtomicReference<Object> done = new AtomicReference<>();
        // The Cancelable passed in never reports itself cancelled, so the store is never asked to
        // stop the subscription partway.
        AppComponents.getInstance().getPodcastListStore(context).subscribe(podcast, null, new Cancelable() {
            public void cancel() {
            }

            public boolean isCancelled() {
                return false;
            }
        }, error -> done.set(error == null ? "ok" : error));
        // Asserting on the stored value rather than a boolean means a failed subscription shows
        // its error object as the assertion's actual value.
        waitFor(() -> done.get() != null);
        assertEquals("ok", done.get());
        return podcast;
    }

    /** Makes bindService reach the real download service, as the system would. */
    static void bindDownloadService(Context context) {
        // Robolectric does not connect bindService to a service by itself. This builds and creates
        // a real DownloadService and registers its binder for that component, so later bindService
        // calls from the download manager get this instance's binder. It must run before any
        // download is started.
        Intent intent = new Intent(context, DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, DownloadService.class), service.onBind(intent));
    }

    @Test
    public void downloadedEpisodeLandsInOfflineEpisodes() throws Exception {
        // try-with-resources closes the stub server when the test ends, even if an assertion
        // fails.
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            Catalog.Podcast show = server.catalog.addPodcast("Background Show", "Host");
            Catalog.Episode remote = show.addEpisode("First", 2);
            // "Second" is dated at the epoch, so "First" is the newest episode; index 0 of the
            // newest-first list below is therefore "First", the catalog entry remote refers to.
            show.addEpisode("Second", 2).published = new Date(0);
            Podcast podcast = subscribe(context, show);
            Episode episode = PodcastDbUtil.getEpisodes(context, podcast.getKey(), SortOrder.NEWEST_FIRST, 1).get(0);
            bindDownloadService(context);

            // Filled by the download manager's callback with "ok" or the error, and checked only
            // after the wait below.
            AtomicReference<Object> result = new AtomicReference<>();
            AppComponents.getInstance().getDownloadManager(context).startManualEpisodeDownload(
                    Collections.singletonList(episode), error -> result.set(error == null ? "ok" : error));
            String id = episode.getEpisodeId();
            OfflineEpisodeRepository offlineEpisodes = OfflineEpisodeRepository.getInstance(context);
            // Four conditions are polled together: the repository is initialized and lists the id,
            // a download time is stored, and the queue is empty. Polling just one could let the
            // asserts below run before the other writes land.
            waitFor(() -> offlineEpisodes.isInitialized() && offlineEpisodes.isDownloadedById(id)
                    && PodcastDbUtil.getDownloadTimes(context, List.of(id)).containsKey(id) && PodcastDbUtil.loadDownloadQueue(context).isEmpty());

            assertEquals("ok", result.get());
            // Matching the catalog's media length shows the whole body reached the episode's file,
            // not only part of it.
            assertEquals(remote.mediaLength(), DownloadPaths.getEpisodeFile(context, episode).length());
            assertTrue(offlineEpisodes.isDownloadedById(id));
            assertTrue(PodcastDbUtil.loadDownloadQueue(context).isEmpty());
            assertNotNull(PodcastDbUtil.getDownloadTimes(context, List.of(id)).get(id));
            // The bound listener and the service's broadcast both report the finished download; it is counted once.
            ListenTimeTracker.getInstance(context).executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            // The 0 to Long.MAX_VALUE range takes in events at any timestamp, so exactly one
            // "episode_downloaded" event exists overall.
            assertEquals(1, AnalyticsLogger.countEvents(context, 0, Long.MAX_VALUE, "episode_downloaded"));

            AtomicReference<List<String>> offline = new AtomicReference<>();
            // The playlist is loaded only inside syncPlaylist's completion, so it reads the synced
            // state. The error path stores an empty list, which ends the wait and fails the
            // assertion instead of timing out.
            offlineEpisodes.syncPlaylist(() -> AppComponents.getInstance().getPlaylistRepository(context)
                    .loadPlaylist("offline", null, playlist -> offline.set(playlist.getEpisodeIds()), error -> offline.set(List.of())));
            waitFor(() -> offline.get() != null);
            assertEquals(List.of(id), offline.get());

            // The Offline list shows the download (its banner lookup threw once the list held one).
            PlaylistActivity list = Robolectric.buildActivity(PlaylistActivity.class, new Intent(context, PlaylistActivity.class)
                    .putExtra("key_extra_playlist_info", new PlaylistInfo("offline", "offline", "Offline", null, false))).setup().get();
            // The list fragment inside the activity is fetched so its RecyclerView and adapter can
            // be inspected directly.
            OfflineEpisodesListFragment offlineList = AppTests.fragmentOf(list, OfflineEpisodesListFragment.class);
            RecyclerView rows = offlineList.getRecyclerView();
            // Rows are filled asynchronously after setup, so the single row is waited for before
            // its title is read.
            waitFor(() -> rows.getChildCount() == 1);
            assertEquals(remote.title, ((TextView) rows.getChildAt(0).findViewById(R.id.episode_title)).getText().toString());
            // A tap on its play area starts it and plays the Offline list from it.
            rows.getChildAt(0).findViewById(R.id.tap_play_area).performClick();
            PlaylistEngine engine = PlaylistEngine.getInstance(context);
            // Both the engine's playlist id and its current episode must switch, showing playback
            // began from this row within the Offline list.
            waitFor(() -> "offline".equals(engine.getPlaylistId()) && id.equals(engine.getCurrentEpisodeId()));
            // getNextStartedService hands out started-service intents one at a time in order; the
            // loop skips those without the audio track extra until it reaches the one that carries
            // it.
            Intent start = Shadows.shadowOf((Application) context).getNextStartedService();
            while (!start.hasExtra("extra_audio_track")) {
                start = Shadows.shadowOf((Application) context).getNextStartedService();
            }
            assertEquals(id, ((FeedItem) start.getParcelableExtra("extra_audio_track")).getId());

            // The open list follows the offline playlist's syncs: a finished download adds its row, a
            // deleted episode loses its row, and "Delete all" deletes every file and empties the list.
            Episode second = PodcastDbUtil.getEpisodes(context, podcast.getKey(), SortOrder.NEWEST_FIRST, 2).get(1);
            AppComponents.getInstance().getDownloadManager(context).startManualEpisodeDownload(Collections.singletonList(second), error -> { });
            waitFor(50, () -> offlineList.getEpisodeAdapter().getItemCount() == 2);
            // The list is given a 1080 by 2000 layout before view holders are looked up by adapter
            // position below.
            AppTests.layOut(rows, 1080, 2000);
            // The row's long press selects it and starts a drag; lifting the finger ends the drag, and the selection stays
            // for a moment after (saving the unchanged order reloaded the list, and the reload ended the selection).
            for (int i = 0; offlineList.getEpisodeAdapter().getSelectedCount() == 0; i++) {
                if (episode.getEpisodeId().equals(((Episode) offlineList.getEpisodeAdapter().getItems().get(i)).getEpisodeId())) {
                    rows.findViewHolderForAdapterPosition(i).itemView.performLongClick();
                    // An ACTION_UP with zero times, coordinates and meta state, sent to the list
                    // to end the drag the long press began.
                    rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }
            // Runs the main looper in 50 ms steps, with 10 ms sleeps between them, for one second
            // of real time. Any delayed reload would run in that window and end the selection
            // before the count below is checked.
            for (long end = System.nanoTime() + 1_000_000_000L; System.nanoTime() < end; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertEquals(1, offlineList.getEpisodeAdapter().getSelectedCount());
            // Drives the action mode's delete item directly; the callback is given a null
            // ActionMode.
            offlineList.createActionModeCallback().onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
            // Waits until the adapter has dropped to one row and the first episode's file is gone,
            // since removing the row and deleting the file are checked together.
            waitFor(50, () -> offlineList.getEpisodeAdapter().getItemCount() == 1 && !DownloadPaths.getEpisodeFile(context, episode).exists());
            // The row left is the second episode's, so the delete removed only the selected row.
            assertEquals(second.getEpisodeId(), ((Episode) offlineList.getEpisodeAdapter().getItems().get(0)).getEpisodeId());
            offlineList.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_all_offline));
            // "Delete all" first opens a confirmation dialog; nothing is deleted until its
            // positive button is pressed.
            AppTests.dialogIn(offlineList, ConfirmationDialogFragment.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(50, () -> offlineList.getEpisodeAdapter().getItemCount() == 0);
            assertFalse(DownloadPaths.getEpisodeFile(context, second).exists());
        }
    }

    /**
     * Sets the active network to a connected Wi-Fi network when wifi is true, or a connected
     * mobile network otherwise. App code that reads the active network type then sees that choice.
     */
    static void setWifi(Context context, boolean wifi) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    static List<Episode> newestEpisodes(Context context, Podcast podcast, int count) {
        // Newest first and capped at count, so index 0 is always the most recently published
        // stored episode.
        return PodcastDbUtil.getEpisodes(context, podcast.getKey(), SortOrder.NEWEST_FIRST, count);
    }

    static List<String> notificationTexts(Context context) {
        List<String> texts = new ArrayList<>();
        // Collects the EXTRA_TEXT of every notification posted so far. String.valueOf turns a
        // missing text into the string "null" rather than dropping it.
        for (Notification notification : Shadows.shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** Runs blocking app code off the main thread while the main looper keeps turning. */
    static <T> T offMainThread(Callable<T> work) throws Exception {
        // The work runs on a fresh thread, and the caller only polls isDone. get is then called
        // with a short timeout just to collect the result or rethrow the work's failure wrapped in
        // an ExecutionException.
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        waitFor(task::isDone);
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void downloadPendingOffWifiIsRetriedByTheResumeJob() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            // The network is set to mobile before anything is queued, so the auto-download start
            // below finds no Wi-Fi.
            setWifi(context, false);
            Catalog.Podcast show = server.catalog.addPodcast("Retry Show", "Host");
            Catalog.Episode remote = show.addEpisode("Queued", 2);
            Episode episode = newestEpisodes(context, subscribe(context, show), 1).get(0);
            PodcastDbUtil.markEpisodesForDownload(context, List.of(episode.getEpisodeId()), true, 0);

            ((PgApplication) context).getPlaybackNotifier().startAutoDownloads();
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            waitFor(() -> scheduler.getPendingJob(105) != null);
            JobInfo job = scheduler.getPendingJob(105);
            assertEquals(RetryDownloadJobService.class.getName(), job.getService().getClassName());
            // The job is persisted and needs an unmetered network, so the scheduler only runs it
            // once Wi-Fi returns.
            assertTrue(job.isPersisted());
            assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
            assertFalse(DownloadPaths.getEpisodeFile(context, episode).exists());

            setWifi(context, true);
            bindDownloadService(context);
            RetryDownloadJobService service = Robolectric.buildService(RetryDownloadJobService.class).create().get();
            // The job is run by hand as the scheduler would run it, with null parameters. true,
            // together with an unfinished job, means the download carries on in the background
            // after onStartJob returns.
            assertTrue(service.onStartJob(null));
            assertFalse(Shadows.shadowOf(service).getIsJobFinished());
            waitFor(() -> DownloadPaths.getEpisodeFile(context, episode).length() == remote.mediaLength()
                    && PodcastDbUtil.loadDownloadQueue(context).isEmpty());
            assertEquals(remote.mediaLength(), DownloadPaths.getEpisodeFile(context, episode).length());
            assertTrue(PodcastDbUtil.loadDownloadQueue(context).isEmpty());
            // The job reports itself finished only after the queue has been drained, so it is
            // waited for after the file check.
            waitFor(() -> Shadows.shadowOf(service).getIsJobFinished());
            assertTrue(Shadows.shadowOf(service).getIsJobFinished());
        }
    }

    @Test
    public void autoDownloadOffSchedulesNoResumeJob() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ((AppSettings) AppComponents.getInstance().getSettings(context)).setDownloadSettingsValue(AutoDownloadMode.DISABLED);
        // With auto download disabled, asking to schedule the resume job leaves nothing pending
        // under id 105.
        AutoDownloadManager.scheduleResumeJob(context);
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(105));
    }

    @Test
    public void completedDownloadIsRemovedByTheAutoRemoveJob() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            AppSettings settings = (AppSettings) AppComponents.getInstance().getSettings(context);
            settings.setSubscribed(true);
            // The auto-remove settings screen is used here with both the subscription and the
            // download manager turned on.
            settings.setDownloadManagerEnabled(true);
            Catalog.Podcast show = server.catalog.addPodcast("Cleanup Show", "Host");
            // "Played" is an hour older, so in the newest-first list index 0 is "Unplayed" and
            // index 1 is "Played".
            show.addEpisode("Played", 2).published = new Date(System.currentTimeMillis() - 3600000L);
            show.addEpisode("Unplayed", 2);
            List<Episode> episodes = newestEpisodes(context, subscribe(context, show), 2);
            Episode unplayed = episodes.get(0);
            Episode played = episodes.get(1);
            // Writes a 10-byte file at each episode's download path, creating parent folders, so
            // the repository scan counts both as downloaded without a real download.
            for (Episode episode : episodes) {
                File file = DownloadPaths.getEpisodeFile(context, episode);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), new byte[10]);
            }
            PodcastDbUtil.setEpisodesExhausted(context, List.of(played.getEpisodeId()), true);
            AtomicReference<Object> scanned = new AtomicReference<>();
            // The repository scans again so it knows both files before the removal job runs; the
            // callback marks the end of the scan.
            OfflineEpisodeRepository.getInstance(context).reloadWithCallback(() -> scanned.set("done"));
            waitFor(() -> scanned.get() != null);

            ActivityController<DLManagerDeleteCompletedSettingsActivity> screen =
                    Robolectric.buildActivity(DLManagerDeleteCompletedSettingsActivity.class).setup();
            // The job is read after the screen is paused, and it is pending under id 104 for the
            // auto-remove service.
            screen.get().findViewById(R.id.rb_immediately).performClick();
            screen.pause();
            JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(104);
            assertEquals(AutoRemoveEpisodeJobService.class.getName(), job.getService().getClassName());

            AutoRemoveEpisodeJobService service = Robolectric.buildService(AutoRemoveEpisodeJobService.class).create().get();
            // The return value is not checked; the test waits for the job to report itself
            // finished.
            service.onStartJob(null);
            waitFor(() -> Shadows.shadowOf(service).getIsJobFinished());
            assertTrue(Shadows.shadowOf(service).getIsJobFinished());
            assertFalse(Shadows.shadowOf(service).getIsRescheduleNeeded());
            // Only the file of the episode marked exhausted is removed; the unplayed episode's
            // file stays.
            assertFalse(DownloadPaths.getEpisodeFile(context, played).exists());
            assertTrue(DownloadPaths.getEpisodeFile(context, unplayed).exists());
        }
    }

    @Test
    public void dlManagerSwitchSendsUnpaidUserToVipAndStaysOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = (AppSettings) AppComponents.getInstance().getSettings(context);
        DataSettingsActivity activity = Robolectric.buildActivity(DataSettingsActivity.class).setup().get();
        SettingsFragment fragment = null;
        // Keeps the last SettingsFragment found among the activity's fragments; the preferences
        // below are looked up in it.
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (each instanceof SettingsFragment) {
                fragment = (SettingsFragment) each;
            }
        }
        TwoStatePreference dlManager = fragment.findPreference(context.getString(R.string.pref_enable_dl_manager_key));
        dlManager.performClick();
        // Without a subscription, clicking the switch opens BecomeVipActivity and leaves the
        // switch unchecked.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BecomeVipActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(dlManager.isChecked());
        assertFalse(settings.isSkipSilence());
        // A deletion mode set while unpaid is not reported: getDeleteMode still returns
        // DONT_DELETE. Once subscribed and enabled it returns IMMEDIATELY, which shows the value
        // was stored all along.
        settings.setCompletedDeletionMode(PodcastSettings.DownloadDeletePolicy.IMMEDIATELY);
        assertEquals(PodcastSettings.DownloadDeletePolicy.DONT_DELETE, settings.getDeleteMode());

        settings.setSubscribed(true);
        // After setSubscribed(true) the same click turns the manager on, and isSkipSilence now
        // reads true.
        dlManager.performClick();
        assertTrue(settings.isSkipSilence());
        fragment.findPreference(context.getString(R.string.pref_configure_manager_mode_key)).performClick();
        assertEquals(DLManagerConfigurationActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PodcastSettings.DownloadDeletePolicy.IMMEDIATELY, settings.getDeleteMode());
    }

    /** Runs the periodic new-episode check as WorkManager runs it, on a thread of its own. */
    static ListenableWorker.Result checkNewEpisodes(Context context) throws Exception {
        // Runnable::run as the background executor runs anything handed to it inline on the
        // calling thread. The worker gets a random id, empty input and no tags, and the remaining
        // collaborators are null.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        // doWork runs through offMainThread, and its Result is returned for the caller to compare.
        return offMainThread(new CheckNewEpisodesWorker(context, parameters)::doWork);
    }

    /** Subscribes to a stand-in podcast with one older episode. */
    static Podcast subscribeWithOldEpisode(Context context, Catalog.Podcast show) throws Exception {
        // The episode is dated an hour back so any episode added later is the newest.
        show.addEpisode("Old", 2).published = new Date(System.currentTimeMillis() - 3600000L);
        return subscribe(context, show);
    }

    /** Whether the podcast's newest stored episode is the given one and its file is on disk whole. */
    static boolean downloaded(Context context, Podcast podcast, Catalog.Episode remote) {
        Episode newest = newestEpisodes(context, podcast, 1).get(0);
        // True only when the newest stored episode has the catalog episode's title and its file
        // has the full media length. A missing file has length 0, so it fails too.
        return newest.getTitle().equals(remote.title) && DownloadPaths.getEpisodeFile(context, newest).length() == remote.mediaLength();
    }

    @Test
    public void podcastAutoDownloadDownloadsTheNewEpisodeDuringTheCheck() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            ((AppSettings) AppComponents.getInstance().getSettings(context)).setDownloadSettingsValue(AutoDownloadMode.ALWAYS_ALLOWED);
            Catalog.Podcast show = server.catalog.addPodcast("Auto Show", "Host");
            Podcast podcast = subscribeWithOldEpisode(context, show);
            PodcastSettingsActivity screen = Robolectric.buildActivity(PodcastSettingsActivity.class,
                    PodcastSettingsActivity.createIntent(context, podcast)).setup().get();
            ((PreferenceFragmentCompat) screen.mainFragment).findPreference(context.getString(R.string.pref_podcast_auto_download_key)).performClick();
            // Added after subscribing, so only the new-episode check can pick it up.
            Catalog.Episode remote = show.addEpisode("New", 2);
            bindDownloadService(context);

            assertEquals(ListenableWorker.Result.success(), checkNewEpisodes(context));
            // Checked with no wait, so the download has completed by the time the check returns.
            assertTrue(downloaded(context, podcast, remote));
            String id = newestEpisodes(context, podcast, 1).get(0).getEpisodeId();
            OfflineEpisodeRepository offlineEpisodes = OfflineEpisodeRepository.getInstance(context);
            // The offline repository learns of the file asynchronously, so it is polled for.
            waitFor(() -> offlineEpisodes.isInitialized() && offlineEpisodes.isDownloadedById(id));
            // Index 1 of the two newest is the old episode, which the check did not download.
            assertFalse(DownloadPaths.getEpisodeFile(context, newestEpisodes(context, podcast, 2).get(1)).exists());
        }
    }

    @Test
    public void wifiOnlyAutoDownloadOffWifiWaitsForTheResumeJob() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            setWifi(context, false);
            AppSettings settings = (AppSettings) AppComponents.getInstance().getSettings(context);
            settings.setDownloadSettingsValue(AutoDownloadMode.ONLY_ON_WIFI);
            Catalog.Podcast show = server.catalog.addPodcast("Wifi Show", "Host");
            Podcast podcast = subscribeWithOldEpisode(context, show);
            // Per-podcast auto download is set directly in settings rather than through the
            // screen.
            settings.setAutoDownloadEnabledForPodcast(podcast.getKey(), true);
            show.addEpisode("New", 2);
            bindDownloadService(context);

            assertEquals(ListenableWorker.Result.success(), checkNewEpisodes(context));
            Episode episode = newestEpisodes(context, podcast, 1).get(0);
            assertFalse(DownloadPaths.getEpisodeFile(context, episode).exists());
            // The new episode is left at the head of the download queue instead of being fetched
            // off Wi-Fi.
            assertEquals(episode.getEpisodeId(), PodcastDbUtil.loadDownloadQueue(context).get(0).getEpisodeId());
            // The resume job is pending with an unmetered network requirement, ready to finish the
            // queued download.
            assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, context.getSystemService(JobScheduler.class).getPendingJob(105).getNetworkType());
        }
    }

    @Test
    public void downloadManagerDownloadsTheNewEpisodesOfTheChosenOrAllPodcasts() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            setWifi(context, true);
            AppSettings settings = (AppSettings) AppComponents.getInstance().getSettings(context);
            settings.setSubscribed(true);
            settings.setDownloadManagerEnabled(true);
            // With download-all-new off, only podcasts enabled one by one have their new episodes
            // downloaded.
            settings.setDownloadAllNew(false);
            Catalog.Podcast chosenShow = server.catalog.addPodcast("Chosen Show", "Host");
            Catalog.Podcast otherShow = server.catalog.addPodcast("Other Show", "Host");
            Podcast chosen = subscribeWithOldEpisode(context, chosenShow);
            Podcast other = subscribeWithOldEpisode(context, otherShow);
            settings.setAutoDownloadEnabledForPodcast(chosen.getKey(), true);
            Catalog.Episode chosenNew = chosenShow.addEpisode("Chosen new", 2);
            Catalog.Episode otherNew = otherShow.addEpisode("Other new", 2);
            bindDownloadService(context);

            checkNewEpisodes(context);
            assertTrue(downloaded(context, chosen, chosenNew));
            // The other podcast's newest episode is stored, but its file is missing, so this
            // returns false.
            assertFalse(downloaded(context, other, otherNew));

            // Turning download-all-new on covers the other podcast too; its next new episode is
            // fetched on the following check.
            settings.setDownloadAllNew(true);
            Catalog.Episode otherNewer = otherShow.addEpisode("Other newer", 2);
            checkNewEpisodes(context);
            assertTrue(downloaded(context, other, otherNewer));
        }
    }

    @Test
    public void periodicCheckFindsNewEpisodeAndNotifies() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            ((AppSettings) AppComponents.getInstance().getSettings(context)).setUpdateFrequency(4);
            // Setting up MainActivity is the start point here; the unique "POLL_FOR_CONTENT" work
            // is looked up only after it.
            Robolectric.buildActivity(MainActivity.class).setup();
            List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("POLL_FOR_CONTENT").get(10, TimeUnit.SECONDS);
            assertEquals(1, work.size());
            assertEquals(TimeUnit.HOURS.toMillis(4), work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());

            Catalog.Podcast show = server.catalog.addPodcast("Polled Show", "Host");
            show.addEpisode("Old one", 2).published = new Date(System.currentTimeMillis() - 3600000L);
            subscribe(context, show);
            show.addEpisode("Brand new", 2);
            Catalog.Podcast muted = server.catalog.addPodcast("Muted Show", "Host");
            muted.addEpisode("Old muted", 2).published = new Date(System.currentTimeMillis() - 3600000L);
            // Notifications are turned off for the muted podcast's key before its new episode
            // appears.
            AppComponents.getInstance().getFeedCacheStore(context).setPodcastNotificationsEnabled(subscribe(context, muted).getKey(), false);
            muted.addEpisode("Muted new", 2);
            assertEquals(ListenableWorker.Result.success(), checkNewEpisodes(context));
            // Exactly one notification is posted: the new episode of the podcast with
            // notifications on. None is posted for the muted podcast or for the older episodes.
            assertEquals(List.of("Brand new"), notificationTexts(context));

            ((AppSettings) AppComponents.getInstance().getSettings(context)).setUpdateFrequency(-1);
            PodcastHelper.schedulePollForContent(context, true);
            work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("POLL_FOR_CONTENT").get(10, TimeUnit.SECONDS);
            assertEquals(WorkInfo.State.CANCELLED, work.get(0).getState());
        }
    }

    @Test
    public void pushForSubscribedFeedNotifiesNewEpisode() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            Catalog.Podcast show = server.catalog.addPodcast("Pushed Show", "Host");
            show.addEpisode("Before", 2).published = new Date(System.currentTimeMillis() - 3600000L);
            Podcast podcast = subscribe(context, show);
            show.addEpisode("Pushed", 2);
            // The message data names a topic sender and the subscribed podcast's feed URL; the
            // service finds the podcast by that URL.
            Bundle data = new Bundle();
            data.putString("from", "/topics/pushed");
            data.putString("feedUrl", podcast.getFeedUrl());
            PodcastNewEpisodeService service = Robolectric.buildService(PodcastNewEpisodeService.class).create().get();
            // The notifications are read only after onMessageReceived has returned on its own
            // thread.
            offMainThread(() -> {
                service.onMessageReceived(new RemoteMessage(data));
                return null;
            });
            assertEquals(List.of("Pushed"), notificationTexts(context));
        }
    }

    @Test
    public void precachingCachesRecentUnplayedEpisodesOnWifi() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            setWifi(context, true);
            // commit writes the precaching flag synchronously, so it is in place before the first
            // scheduled run.
            AppConfig.getPrefs().edit().putBoolean("enable_audio_precaching", true).commit();
            Catalog.Podcast show = server.catalog.addPodcast("Cached Show", "Host");
            long now = System.currentTimeMillis();
            // Counts down from 3, so "Episode 3" is three hours old and "Episode 1" one hour old.
            // Newest first, the list below is Episode 1, Episode 2, Episode 3, and index 2 is the
            // oldest.
            for (int i = 3; i >= 1; i--) {
                show.addEpisode("Episode " + i, 2).published = new Date(now - i * 3600000L);
            }
            List<Episode> episodes = newestEpisodes(context, subscribe(context, show), 3);
            AudioCache cache = AudioCache.getInstance(context);

            // The run is scheduled 60 seconds ahead, and idling the main looper by 60 seconds
            // fires it. Awaiting an empty task on the manager's executor then waits until that
            // executor has reached this task.
            AutoCacheManager.getInstance(context).schedule(60 * 1000);
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            AutoCacheManager.getInstance(context).executor.submit(() -> null).get(10, TimeUnit.SECONDS);
            // In the first round, with no episode marked exhausted, no episode is cached or in
            // progress.
            for (Episode episode : episodes) {
                assertFalse(cache.isCached(episode) || cache.isTrackInProgress(episode));
            }

            // Marks the oldest episode exhausted before a second, identically scheduled run.
            PodcastDbUtil.setEpisodesExhausted(context, List.of(episodes.get(2).getEpisodeId()), true);
            AutoCacheManager.getInstance(context).schedule(60 * 1000);
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            waitFor(() -> cache.isCached(episodes.get(0)) && cache.isCached(episodes.get(1)));
            assertTrue(cache.isCached(episodes.get(0)));
            assertTrue(cache.isCached(episodes.get(1)));
            // After that change the two newer episodes are cached and the exhausted one is not.
            assertFalse(cache.isCached(episodes.get(2)));
        }
    }

    @Test
    public void offlineListGroupedByPodcastPutsAPodcastNoLongerSubscribedLast() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Context context = RuntimeEnvironment.getApplication();
            // Four podcasts with one episode each are subscribed and stay subscribed.
            for (String name : new String[]{"Alpha", "Bravo", "Charlie", "Delta"}) {
                Catalog.Podcast show = server.catalog.addPodcast(name, "Host");
                show.addEpisode(name + " One", 2);
                subscribe(context, show);
            }
            Catalog.Podcast goneShow = server.catalog.addPodcast("Gone", "Host");
            goneShow.addEpisode("Gone One", 2);
            Podcast gone = subscribe(context, goneShow);
            Episode goneEpisode = newestEpisodes(context, gone, 1).get(0);
            AtomicReference<Object> unsubscribed = new AtomicReference<>();
            // The fifth podcast is unsubscribed after its episode is already stored, so the
            // episode outlives the subscription.
            AppComponents.getInstance().getPodcastListStore(context).unsubscribe(gone, new Cancelable() {
                public void cancel() {
                }

                public boolean isCancelled() {
                    return false;
                }
            }, error -> unsubscribed.set(error == null ? "ok" : error));
            waitFor(() -> unsubscribed.get() != null);
            // The lambda yields null until the store lists exactly four podcasts, and waitFor
            // hands back that list.
            List<Podcast> listed = waitFor(() -> {
                List<Podcast> all = AppComponents.getInstance().getPodcastListStore(context).getAllPodcastsList();
                return all != null && all.size() == 4 ? all : null;
            });
            // Index 3 is the last podcast in the store's list order; its newest episode gets a
            // file alongside the unsubscribed podcast's.
            Episode lastEpisode = newestEpisodes(context, listed.get(3), 1).get(0);
            // Both files are written directly at the app's download paths, each 10 bytes, with
            // parent folders created first.
            for (Episode episode : List.of(goneEpisode, lastEpisode)) {
                File file = DownloadPaths.getEpisodeFile(context, episode);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), new byte[10]);
            }
            ((AppSettings) AppComponents.getInstance().getSettings(context)).setGroupByPodcast(true);
            OfflineEpisodeRepository offlineEpisodes = OfflineEpisodeRepository.getInstance(context);
            AtomicReference<Object> scanned = new AtomicReference<>();
            offlineEpisodes.reloadWithCallback(() -> scanned.set("done"));
            waitFor(() -> scanned.get() != null);

            AtomicReference<List<String>> offline = new AtomicReference<>();
            offlineEpisodes.syncPlaylist(() -> AppComponents.getInstance().getPlaylistRepository(context)
                    .loadPlaylist("offline", null, playlist -> offline.set(playlist.getEpisodeIds()), error -> offline.set(List.of())));
            waitFor(() -> offline.get() != null);
            // The subscribed podcast's episode comes first and the unsubscribed podcast's episode
            // last.
            assertEquals(List.of(lastEpisode.getEpisodeId(), goneEpisode.getEpisodeId()), offline.get());
        }
    }
}
