/*
 * Exercises playback end to end under Robolectric. An episode is started through PodcastHelper and
 * the audio service is run; its media session, foreground notification and AudioRepository state
 * are checked, along with the screens that show them. Other tests cover the mini player's tap and
 * swipe, the queue and score change after tapping an episode row, and cast options read from the
 * manifest. They also cover transcript loading, how MediaUrlResolver builds a stream source, and
 * the Bluetooth connect receiver. Most tests start from subscribe or play in ListenBase, which
 * turns ExoPlayer off so the MediaPlayer shadow drives playback.
 */
package com.dranerex.podcastguru.listen;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import com.dranerex.podcastguru.transcript.TranscriptActivity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.NowPlayingActivity;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.preference.PreferenceManager;

import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Catalog;
import com.dranerex.kitchensink.audio.MediaPlayerAudioPlayer;
import com.dranerex.kitchensink.audio.MediaFile;
import unnamed.AudioRepository;
import unnamed.MediaUrlResolver;
import unnamed.PlaylistEngine;
import unnamed.PlaylistSnapshot;
import unnamed.PodcastHelper;

/** Listening, from the app's play calls, receivers, screens and the audio service. */
public class ListenTest extends ListenBase {
    @Test
    public void playingAnEpisodeStartsTheAudioServiceWithSessionAndNotification() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Listen Cast", "Host");
        podcast.addEpisode("First talk", 60);
        List<Episode> episodes = subscribe(podcast);
        Episode episode = episodes.get(0);

        PodcastHelper.startAudioPlayback(app, episode, false, false, true);
        // runStartedAudioService runs the service that the play call started; the application is
        // then expected to hold that same instance.
        PodcastAudioService service = AppTests.runStartedAudioService(app).get();

        assertTrue(PgApplication.getInstance().getAudioService() == service);
        MediaControllerCompat controller = new MediaControllerCompat(app, service.getSessionToken());
        // The session state and the repository state update asynchronously, so each is awaited
        // separately.
        waitFor(() -> controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        AudioRepository repository = AudioRepository.getInstance(app);
        waitFor(() -> repository.isPlaying() && episode.getId().equals(repository.getMediaId()));
        // The last foreground notification carries the episode title as its title and the podcast
        // name as its text.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("First talk", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Listen Cast", notification.extras.getString(Notification.EXTRA_TEXT));

        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        // Drains pending main-thread work so the screen has bound the episode before its title is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("First talk", ((TextView) nowPlaying.findViewById(R.id.episode_title)).getText().toString());
        // On a playing episode the play/pause button pauses it, and the session must report
        // STATE_PAUSED.
        nowPlaying.findViewById(R.id.button_pause_play_stop).performClick();
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
    }

    // The mini player of the screens with one shows the playing episode
    @Test
    public void playingShowsTheMiniPlayerOnTheStartScreen() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Mini Cast", "Host");
        podcast.addEpisode("Mini talk", 60);
        play(subscribe(podcast).get(0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View miniPlayer = activity.findViewById(R.id.mini_player);
        // Waits until the start screen's mini player is on screen and names the playing episode.
        waitFor(() -> miniPlayer.isShown() && "Mini talk".contentEquals(((TextView) miniPlayer.findViewById(R.id.episode_name)).getText()));

        // On the podcast screen it lies on top of the episode list (it lay behind it), so a tap opens the player.
        EpisodeListActivity podcastScreen = Robolectric.buildActivity(EpisodeListActivity.class,
                EpisodeListActivity.createPodcastIntent(app, PodcastDbUtil.getSubscribedPodcasts(app).get(0), false)).setup().get();
        View podcastMiniPlayer = podcastScreen.findViewById(R.id.mini_player);
        // A height above zero means the view has been laid out, so the tap lands on it.
        waitFor(() -> podcastMiniPlayer.isShown() && podcastMiniPlayer.getHeight() > 0);
        AppTests.tap(podcastMiniPlayer);
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(podcastScreen).getNextStartedActivity().getComponent().getClassName());

        // A finger's swipe across the start screen's mini player puts it away and stops the playback.
        int[] at = new int[2];
        // The swipe starts at the centre of the mini player, in window coordinates.
        miniPlayer.getLocationInWindow(at);
        float x = at[0] + miniPlayer.getWidth() / 2f;
        float y = at[1] + miniPlayer.getHeight() / 2f;
        View window = miniPlayer.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 16 ms apart each shift right by a fifth of the width. For a width of 1000,
        // the moves reach +200, +400, +600 and +800, and the up event lands at +800.
        for (int step = 1; step <= 4; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * step, MotionEvent.ACTION_MOVE, x + step * miniPlayer.getWidth() / 5f, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x + 4 * miniPlayer.getWidth() / 5f, y, 0));
        // The player must first be hidden, then AudioRepository must report playback stopped.
        waitFor(16, () -> !miniPlayer.isShown());
        waitFor(AudioRepository.getInstance(app)::isStopped);
    }

    // A tap on an episode row's play area starts the episode once and raises its podcast's score by one
    @Test
    public void aTapOnAnEpisodesPlayAreaStartsItOnce() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Tap Cast", "Host");
        podcast.addEpisode("Tapped talk", 60);
        podcast.addEpisode("Other talk", 60);
        Episode tapped = subscribe(podcast).stream().filter(e -> e.getTitle().equals("Tapped talk")).findFirst().get();
        Podcast subscribed = PodcastDbUtil.getSubscribedPodcasts(app).get(0);
        // The score is read through getLastFetch before the tap so its increase can be measured.
        long score = PodcastDbUtil.getPodcastByItunesId(app, subscribed.getKey()).getLastFetch();
        EpisodeListActivity screen = Robolectric.buildActivity(EpisodeListActivity.class,
                EpisodeListActivity.createPodcastIntent(app, subscribed, false)).setup().get();
        ArrayList<View> titles = new ArrayList<>();
        waitFor(() -> {
            // findViewsWithText adds matches to titles on each pass until the row is bound; the
            // play area is then looked up in the title's parent.
            screen.getWindow().getDecorView().findViewsWithText(titles, "Tapped talk", View.FIND_VIEWS_WITH_TEXT);
            return !titles.isEmpty();
        });
        ((View) titles.get(0).getParent()).findViewById(R.id.tap_play_area).performClick();

        // The tap saves the list from this episode on as the queue, which the player takes up.
        PlaylistEngine engine = PlaylistEngine.getInstance(app);
        // Waits until the engine is on the queue playlist with the tapped episode as its current
        // one.
        waitFor(() -> "queue".equals(engine.getPlaylistId()) && tapped.getId().equals(engine.getCurrentEpisodeId()));
        // What the player does on taking it up runs through its executor and then its handler, at most three rounds.
        for (int round = 0; round < 3; round++) {
            // Each round submits to the executor a task that posts to the handler. Once the flag
            // is set, work queued earlier on both has run.
            boolean[] ran = {false};
            engine.executor.submit(() -> engine.handler.post(() -> ran[0] = true));
            waitFor(() -> ran[0]);
        }
        // Exactly one started service intent carries the tapped episode, so the tap did not start
        // it twice.
        assertEquals(1, startedServices().stream().filter(i -> i.hasExtra("extra_audio_track") && tapped.getId().equals(episodeOf(i))).count());
        waitFor(() -> PodcastDbUtil.getPodcastByItunesId(app, subscribed.getKey()).getLastFetch() > score);
        // The score rose by exactly one, no more.
        assertEquals(score + 1, PodcastDbUtil.getPodcastByItunesId(app, subscribed.getKey()).getLastFetch());
    }

    @Test
    public void castOptionsComeFromTheManifestProviderAndWithoutCastServicesNothingCasts() throws Exception {
        Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // Reads the provider class name from the application meta-data and instantiates it by
        // reflection, as the cast framework does.
        OptionsProvider provider = (OptionsProvider) Class.forName(
                metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")).getDeclaredConstructor().newInstance();
        CastOptions options = provider.getCastOptions(app);
        assertEquals(app.getString(R.string.config_cast_app_id), options.getReceiverApplicationId());
        assertEquals(NowPlayingActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());

        AudioRepository repository = AudioRepository.getInstance(app);
        repository.initializeCast();
        ShadowLooper.idleMainLooper();
        // With no cast services available in the test, initializing cast leaves the repository not
        // casting.
        assertFalse(repository.isCasting());
    }

    @Test
    public void transcriptScreenShowsTheFeedsJsonTranscriptAndRejectsAnUnsupportedType() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Transcript Cast", "Host");
        // Two JSON segments, which the transcript list is expected to show as two rows.
        podcast.addEpisode("Spoken", 60).transcript = "{\"segments\":[{\"startTime\":0.5,\"endTime\":2,\"body\":\"Hello there\"},"
                + "{\"startTime\":2,\"endTime\":4,\"body\":\"General listener\"}]}";
        // Plain text that is not JSON, which the transcript screen must reject.
        podcast.addEpisode("Plain", 60).transcript = "just text";
        List<Episode> episodes = subscribe(podcast);
        Episode spoken = episodes.stream().filter(e -> e.getTitle().equals("Spoken")).findFirst().get();
        Episode plain = episodes.stream().filter(e -> e.getTitle().equals("Plain")).findFirst().get();

        TranscriptActivity activity = Robolectric.buildActivity(TranscriptActivity.class, TranscriptActivity.createIntent(app, spoken, null)).setup().get();
        RecyclerView lines = activity.findViewById(R.id.transcript_recycler_view);
        // The adapter is only set once loading finishes, so both its presence and its count of two
        // are awaited.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2);

        TranscriptActivity unsupported = Robolectric.buildActivity(TranscriptActivity.class, TranscriptActivity.createIntent(app, plain, null)).setup().get();
        View error = unsupported.findViewById(R.id.error_layout);
        // The unsupported transcript shows the error layout instead of a list.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    // The stream source the players open
    @Test
    public void mediaSourceSendsFeedCredentialsAndUnwrapsTrackingRedirectsOnlyAfterABlockedStream() {
        Episode episode = new Episode("ep-1", "podcast-1");
        // The URL carries user info plus a chain of tracking-redirect path segments in front of
        // the host's own path.
        MediaFile file = new MediaFile("https://user:pw@www.podtrac.com/pts/redirect.mp3/chrt.fm/track/AB12/host.example/ep.mp3", "audio/mpeg", 1);
        PlaylistSnapshot stream = MediaUrlResolver.resolveSource(app, episode, file, null, null);
        // The first resolution drops only the user info and keeps the redirect chain in the URL.
        assertEquals("https://www.podtrac.com/pts/redirect.mp3/chrt.fm/track/AB12/host.example/ep.mp3", stream.getPlaylistId());
        // The credentials move into an Authorization header of the Basic scheme in the extras.
        assertEquals("Basic dXNlcjpwdw==", stream.getExtras().get("Authorization"));
        // Passing the previous source together with a playback error makes the second call strip
        // the redirect prefixes, leaving only the host's URL.
        PlaylistSnapshot retry = MediaUrlResolver.resolveSource(app, episode, file, stream, new MediaPlayerAudioPlayer.MediaPlayerException(1, -1005));
        assertEquals("https://host.example/ep.mp3", retry.getPlaylistId());
        // A local file path resolves to a source whose isExplicit is true.
        assertTrue(MediaUrlResolver.resolveSource(app, episode, new MediaFile("/data/ep.mp3", "audio/mpeg", 1), null, null).isExplicit());
    }

    @Test
    public void bluetoothConnectBroadcastReachesTheReceiverTheApplicationRegisters() {
        // An ACL-connected broadcast sent through the application context, with the looper drained
        // so the receiver runs.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        ShadowLooper.idleMainLooper();
        // The receiver stores the connect time under BT_LAST_CONNECTED_TIME_PREF_KEY; a value
        // still at the default 0 would mean nothing was written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("BT_LAST_CONNECTED_TIME_PREF_KEY", 0L) > 0L);
    }
}
