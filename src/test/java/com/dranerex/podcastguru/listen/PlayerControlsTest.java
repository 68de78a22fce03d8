/*
 * Drives the now-playing screen end to end under Robolectric. Each playback test subscribes to a
 * podcast on the test server, starts it through the app's play call, runs the audio service that
 * call queued and opens NowPlayingActivity over live playback. The service controller kept in a
 * field lets the helpers read the session's playback state and the MediaPlayer's speed. deliver()
 * feeds intents the app sends later into that same running service, so commands such as a new
 * episode or a timer change reach it. Dialogs are opened by clicking their now-playing button and
 * then found by tag in the screen fragment's child manager.
 */
package com.dranerex.podcastguru.listen;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.NowPlayingActivity;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.receiver.PlayCommandReceiver;
import com.dranerex.podcastguru.ui.SpeedControlFragment;
import com.google.android.material.slider.Slider;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Catalog;
import unnamed.AppComponents;
import unnamed.AudioRepository;
import unnamed.PodcastHelper;
import unnamed.PodcastTelemetry;
import unnamed.TelemetryDatabase;
import unnamed.TelemetrySender;

/** The now-playing controls: speed, sleep timer, saved position, and the screen with nothing playing. */
public class PlayerControlsTest extends ListenBase {
    /**
     * Set by playAndOpenNowPlaying and replaced when a test restarts the service; state(),
     * playerSpeed() and deliver() read it, so they only work after a play call has run the
     * service.
     */
    private ServiceController<PodcastAudioService> service;
    /**
     * Start ids for redelivered intents; deliver pre-increments it, so the first redelivery gets
     * 2, then 3 and so on, each distinct.
     */
    private int startId = 1;

    /** Plays the episode through the app's play call and the audio service it starts; returns the now-playing screen. */
    private NowPlayingActivity playAndOpenNowPlaying(Episode episode) throws Exception {
        // The play call only queues a service start; runStartedAudioService runs that start and
        // returns the controller the helpers below use.
        PodcastHelper.startAudioPlayback(app, episode, false, false, true);
        service = AppTests.runStartedAudioService(app);
        AudioRepository repository = AudioRepository.getInstance(app);
        // Waits until the repository plays this very episode, so the screen opened next binds to
        // live playback rather than an empty or earlier session.
        waitFor(() -> repository.isPlaying() && episode.getId().equals(repository.getMediaId()));
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        // Lets the screen's posted updates run before the caller inspects its views.
        ShadowLooper.idleMainLooper();
        return nowPlaying;
    }

    /** Hands the service the intents the app started it with since, as Android does for a running service. */
    private boolean deliver() {
        // Each call hands over only the intents started since the previous one, so none is
        // delivered twice. Returning true lets callers chain it with && inside a waitFor
        // condition, so it runs on every poll.
        for (Intent intent : startedServices()) {
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return true;
    }

    private PlaybackStateCompat state() {
        // A new compat controller on the service's session token reads the current state; the
        // state can be null before the session publishes one, which the resume test checks for.
        return new MediaControllerCompat(app, service.get().getSessionToken()).getPlaybackState();
    }

    private float playerSpeed() {
        // The speed the app sets is only visible on the player itself, so its private field is
        // read by reflection; SessionBridge.Player keeps the params, so this returns the last
        // speed set.
        MediaPlayer player = ReflectionHelpers.getField(service.get().getAudioPlayer(), "mediaPlayer");
        return player.getPlaybackParams().getSpeed();
    }

    private static <T extends DialogFragment> T openDialog(NowPlayingActivity nowPlaying, int button, String tag) {
        // The dialog is added through a fragment transaction that runs when the main looper idles,
        // so the lookup by tag must follow the idle; the cast is unchecked, and the tag must match
        // the one the screen uses.
        nowPlaying.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return (T) nowPlaying.nowPlayingFragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Drags the slider's thumb to the value, as a finger does. */
    private static void slide(Slider slider, float value) {
        // x is the track's side padding plus the value's fraction of the range times the track
        // width; for a range of 0.5 to 2.5, a 400 px track and 20 px padding, 1.5 lands at 20 +
        // 0.5 × 400 = 220.
        float x = slider.getTrackSidePadding() + (value - slider.getValueFrom()) / (slider.getValueTo() - slider.getValueFrom()) * slider.getTrackWidth();
        // Mid-height keeps the touch inside the slider's bounds.
        float y = slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up at one point, 50 ms apart and sharing a down time, form a single
        // gesture the slider treats as a drag to x.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void speedChosenOnNowPlayingReachesThePlayingPlayer() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Speed Cast", "Host");
        podcast.addEpisode("Fast talk", 60);
        NowPlayingActivity nowPlaying = playAndOpenNowPlaying(subscribe(podcast).get(0));

        SpeedControlFragment dialog = openDialog(nowPlaying, R.id.incr_speed_btn, "dialog_speed");
        slide(dialog.mSlider, 1.5f);

        // The chosen speed must reach the MediaPlayer, not just the dialog; the exact comparison
        // holds because 1.5 is exactly representable as a float.
        waitFor(() -> playerSpeed() == 1.5f);
        TextView label = nowPlaying.findViewById(R.id.incr_speed_btn).findViewById(R.id.incr_speed_btn_fine);
        // The button's inner label shows the speed with two decimals and an x.
        waitFor(() -> "1.50x".equals(label.getText().toString()));
    }

    @Test
    public void speedDefaultsSavedFromTheDialogApplyAtTheNextStartPodcastDefaultFirst() throws Exception {
        // Saves 1.75 as the global default, then 1.25 with the dialog's other default choice. A
        // new episode of the other podcast must then start at 1.75, and the own podcast's next
        // episode at 1.25, so the podcast's default wins over the global one.
        Catalog.Podcast own = server.catalog.addPodcast("Own Speed Cast", "Host");
        own.addEpisode("Own one", 60);
        own.addEpisode("Own two", 60);
        Catalog.Podcast other = server.catalog.addPodcast("Other Speed Cast", "Host");
        other.addEpisode("Other one", 60);
        List<Episode> owned = subscribe(own);
        Episode otherEpisode = subscribe(other).get(0);
        NowPlayingActivity nowPlaying = playAndOpenNowPlaying(owned.get(0));

        SpeedControlFragment dialog = openDialog(nowPlaying, R.id.incr_speed_btn, "dialog_speed");
        slide(dialog.mSlider, 1.75f);
        // Picking the global radio before saving makes this save the app-wide default; the second
        // save keeps the dialog's initial choice.
        dialog.requireView().findViewById(R.id.global_default_radio_btn).performClick();
        dialog.requireView().findViewById(R.id.save_default_button).performClick();
        dialog = openDialog(nowPlaying, R.id.incr_speed_btn, "dialog_speed");
        slide(dialog.mSlider, 1.25f);
        dialog.requireView().findViewById(R.id.save_default_button).performClick();
        ShadowLooper.idleMainLooper();
        // Only the first save changed the global speed, so the second went to the podcast.
        assertEquals(1.75f, AppComponents.getInstance().getSettingsStore(app).getGlobalPlaybackSpeed(), 0.001f);

        PodcastHelper.startAudioPlayback(app, otherEpisode, false, false, true);
        // The condition holds only once the service has switched to the other episode and applied
        // its speed; deliver passes the new play intent to the running service on every poll.
        AppTests.waitFor(() -> deliver() && otherEpisode.getId().equals(AudioRepository.getInstance(app).getMediaId()) && playerSpeed() == 1.75f);
        PodcastHelper.startAudioPlayback(app, owned.get(1), false, false, true);
        AppTests.waitFor(() -> deliver() && owned.get(1).getId().equals(AudioRepository.getInstance(app).getMediaId()) && playerSpeed() == 1.25f);
    }

    @Test
    public void sleepTimerFromNowPlayingFadesAndPausesThePlayerWhenItRunsOutAndOffCancelsIt() throws Exception {
        // Every source reports three hours (3 × 3,600,000 ms), so a 10-minute timer runs out long
        // before the episode ends.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3 * 3600000, 0));
        Catalog.Podcast podcast = server.catalog.addPodcast("Sleep Cast", "Host");
        podcast.addEpisode("Long talk", 3 * 3600);
        NowPlayingActivity nowPlaying = playAndOpenNowPlaying(subscribe(podcast).get(0));

        DialogFragment dialog = openDialog(nowPlaying, R.id.button_sleep, "sleep_dialog");
        dialog.requireView().findViewById(R.id.rb_10m).performClick();
        dialog.requireView().findViewById(R.id.set_button).performClick();
        View sleepButton = nowPlaying.findViewById(R.id.button_sleep);
        // Once a timer is set, the button's content description switches to the adjust text; this
        // confirms the timer started before it is turned off.
        AppTests.waitFor(1000, () -> app.getString(R.string.adjust_sleep_timer).equals(sleepButton.getContentDescription()));
        dialog = openDialog(nowPlaying, R.id.button_sleep, "sleep_dialog");
        dialog.requireView().findViewById(R.id.rb_off).performClick();
        dialog.requireView().findViewById(R.id.set_button).performClick();
        // Eleven minutes is one past the cancelled 10-minute timer; if Off had not cancelled it,
        // playback would be paused by then.
        long end = SystemClock.uptimeMillis() + 11 * 60000;
        AppTests.waitFor(60000, () -> deliver() && SystemClock.uptimeMillis() > end);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());

        dialog = openDialog(nowPlaying, R.id.button_sleep, "sleep_dialog");
        dialog.requireView().findViewById(R.id.rb_10m).performClick();
        dialog.requireView().findViewById(R.id.set_button).performClick();
        // A new 10-minute timer, left alone, ends in the fade and pause, seen here as the
        // session's paused state.
        AppTests.waitFor(30000, () -> deliver() && state().getState() == PlaybackStateCompat.STATE_PAUSED);
    }

    @Test
    public void sleepAtEndOfEpisodeLoadsTheNextEpisodeOfTheQueuePaused() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Bedtime Cast", "Host");
        // Publish dates make Chapter one the older episode, so the queue started from Chapter two
        // continues with Chapter one.
        podcast.addEpisode("Chapter one", 60).published = new Date(System.currentTimeMillis() - 2000000);
        podcast.addEpisode("Chapter two", 60).published = new Date(System.currentTimeMillis() - 1000000);
        Episode first = subscribe(podcast).stream().filter(e -> e.getTitle().equals("Chapter two")).findFirst().get();
        Intent command = new Intent(app, PlayCommandReceiver.class);
        // The track id joins the podcast id and the episode id behind a podcast: prefix, the form
        // this receiver is sent.
        command.putExtra(PlayCommandReceiver.EXTRA_TRACK_GUID, "podcast:" + podcast.id + "|" + first.getId());
        app.sendBroadcast(command);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        AppTests.runStartedAudioService(app);
        waitFor(AudioRepository.getInstance(app)::isPlaying);
        // Drains the start intents so far, so the loop below only sees those sent after the timer
        // is set.
        startedServices();
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        DialogFragment dialog = openDialog(nowPlaying, R.id.button_sleep, "sleep_dialog");
        dialog.requireView().findViewById(R.id.rb_ep).performClick();
        dialog.requireView().findViewById(R.id.set_button).performClick();

        // A one-element array lets the lambda keep the intent it finds; within each batch, the
        // last matching intent wins.
        Intent[] next = {null};
        AppTests.waitFor(5000, () -> {
            for (Intent intent : startedServices()) {
                if (intent.hasExtra("extra_audio_track")) {
                    next[0] = intent;
                }
            }
            return next[0] != null;
        });
        assertEquals("Chapter one", ((FeedItem) next[0].getParcelableExtra("extra_audio_track")).getTitle());
        // At the episode's end, the sleep mode loads the next episode but asks for it to start
        // paused.
        assertTrue(next[0].getBooleanExtra("extra_start_paused", false));
    }

    /** The "episode_completed" events the app has recorded, delivered to the stand-in backend. */
    private long completions() throws Exception {
        // Waits for pending telemetry writes to finish, then sends whatever is stored to the test
        // server's backend.
        TelemetryDatabase store = PodcastTelemetry.getInstance().awaitIdle();
        new TelemetrySender().deliverPending(store, "https://functions.example/telemetry", "key", "obf", PodcastTelemetry.nowSeconds());
        // Splitting with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces; one
        // completion yields two pieces and a count of 1.
        return String.join("\n", server.backend.telemetry).split("episode_completed", -1).length - 1;
    }

    @Test
    public void playbackPastTheEndMarkRecordsOneCompletionAndThePodcastsOutroMovesTheMark() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Outro Cast", "Host");
        podcast.addEpisode("With outro", 60);
        Episode episode = subscribe(podcast).get(0);
        // End mark: 60 s less the 15 s margin and the podcast's 20 s outro.
        AppComponents.getInstance().getSettingsStore(app).setOutroSkipTime(episode.getCollectionId(), 20);
        playAndOpenNowPlaying(episode);

        // At 20 s playback is still before the resulting 25 s mark, so no completion is recorded
        // yet.
        AppTests.waitFor(1000, () -> AudioRepository.getInstance(app).getPosition() >= 20000);
        assertEquals(0, completions());
        // 35 s is past 25 s but short of the 45 s mark that would apply without the outro, so a
        // single completion here shows the outro moved the mark and the event is recorded once.
        AppTests.waitFor(1000, () -> AudioRepository.getInstance(app).getPosition() >= 35000);
        assertEquals(1, completions());
    }

    @Test
    public void pausingSavesThePositionAndOpeningTheEpisodeAgainResumesThere() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Resume Cast", "Host");
        podcast.addEpisode("Long story", 60);
        Episode episode = subscribe(podcast).get(0);
        NowPlayingActivity nowPlaying = playAndOpenNowPlaying(episode);
        AppTests.waitFor(1000, () -> AudioRepository.getInstance(app).getPosition() >= 20000);
        // The same button pauses; the saved position is read from the session once it reports
        // paused.
        nowPlaying.findViewById(R.id.button_pause_play_stop).performClick();
        waitFor(() -> state().getState() == PlaybackStateCompat.STATE_PAUSED);
        long saved = state().getPosition();
        assertTrue(saved >= 20000);
        ShadowLooper.idleMainLooper();
        // Destroying the service and draining its queued starts leaves nothing playing, so the
        // next launch has to load the episode from storage.
        service.destroy();
        startedServices();

        // A later launch (notification, link) opens the screen for the episode; it loads the episode and starts it paused.
        Intent open = new Intent(app, NowPlayingActivity.class).putExtra("episode_id", episode.getId());
        Robolectric.buildActivity(NowPlayingActivity.class, open).setup();
        AppTests.waitFor(500, () -> shadowOf(app).peekNextStartedService() != null);
        service = AppTests.runStartedAudioService(app);
        // state() can be null until the new service publishes a state, so that is checked first.
        waitFor(() -> state() != null && state().getState() == PlaybackStateCompat.STATE_PAUSED);
        // The app starts a resumed episode 5 s before where it stopped.
        assertEquals(saved - 5000, state().getPosition());
    }

    @Test
    public void nowPlayingWithNothingPlayingShowsLoadingAndClosesToTheMainScreen() throws Exception {
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        // With nothing loaded, the title shows the loading text.
        assertEquals(app.getString(R.string.loading), ((TextView) nowPlaying.findViewById(R.id.episode_title)).getText().toString());
        assertFalse(nowPlaying.isFinishing());
        // Within a second of finding nothing to show, the screen finishes and starts the main
        // screen.
        AppTests.waitFor(1000, nowPlaying::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
