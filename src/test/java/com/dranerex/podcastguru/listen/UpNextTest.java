/*
 * Checks the Up Next queue and playlist playback through the app's receiver, screens and audio
 * service. A play command broadcast to the receiver builds a queue from the chosen episode; the Up
 * Next screen lists it, and deleting the playing episode starts the next one. Marking an episode
 * of unknown length finished stores it as completed, and a drag in a playing playlist's screen
 * changes which episode a skip starts. Each test builds its data on the test server, runs the
 * service start the app queued and then reads started intents, the playlist engine, view models or
 * the database. An intent carrying extra_audio_track loads an episode, which is how the tests tell
 * what plays next.
 */
package com.dranerex.podcastguru.listen;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.UpNextActivity;
import com.dranerex.podcastguru.fragment.UpNextFragment;
import com.dranerex.podcastguru.receiver.PlayCommandReceiver;
import java.util.Date;
import unnamed.PlaylistEngine;
import unnamed.UpNextViewModel;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dranerex.podcastguru.activity.playlist.PlaylistActivity;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.fragment.playlist.PlaylistFragment;
import unnamed.AppComponents;
import unnamed.AsyncLoader;
import unnamed.PlaylistModel;
import unnamed.PlaylistUtils;

import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.model.Episode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.Catalog;
import unnamed.AudioRepository;
import unnamed.PodcastHelper;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

/** Listening, from the app's play calls, receivers, screens and the audio service. */
/** B: Up Next / queue; its own class, so the app starts fresh as in a new process. */
public class UpNextTest extends ListenBase {
    @Test
    public void playCommandQueuesThePodcastAndUpNextDeleteOfThePlayingEpisodePlaysTheNextUnpaused() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Queue Cast", "Host");
        // Publish dates make Part three the newest and Part one the oldest.
        podcast.addEpisode("Part one", 60).published = new Date(System.currentTimeMillis() - 3000000);
        podcast.addEpisode("Part two", 60).published = new Date(System.currentTimeMillis() - 2000000);
        podcast.addEpisode("Part three", 60).published = new Date(System.currentTimeMillis() - 1000000);
        List<Episode> episodes = subscribe(podcast);
        // Newest first, as the podcast screen lists a subscribed podcast: the queue runs from the chosen episode onward.
        Episode first = episodes.stream().filter(e -> e.getTitle().equals("Part three")).findFirst().get();

        Intent command = new Intent(app, PlayCommandReceiver.class);
        command.putExtra(PlayCommandReceiver.EXTRA_TRACK_GUID, "podcast:" + podcast.id + "|" + first.getId());
        app.sendBroadcast(command);
        // The receiver must switch the engine to the queue playlist with a current episode before
        // the service start is looked for.
        waitFor(() -> "queue".equals(PlaylistEngine.getInstance(app).getPlaylistId()) && PlaylistEngine.getInstance(app).getCurrentEpisodeId() != null);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        AppTests.runStartedAudioService(app);
        // Drains the start intents so far, so only the one caused by the delete is found below.
        startedServices();
        waitFor(AudioRepository.getInstance(app)::isPlaying);

        UpNextActivity activity = Robolectric.buildActivity(UpNextActivity.class).setup().get();
        UpNextFragment fragment = (UpNextFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpNextFragment).findFirst().get();
        UpNextViewModel viewModel = new ViewModelProvider(fragment).get(UpNextViewModel.class);
        // The queue holds all three: the chosen newest episode and the two older ones.
        waitFor(() -> viewModel.getEpisodes().getValue() != null && ((List<?>) viewModel.getEpisodes().getValue()).size() == 3);
        assertEquals(first.getId(), viewModel.getPlaylist().getCurrentEpisodeId());
        // A row's tap opens the episode's details (the screen's layout lacked the panel's host views).
        RecyclerView rows = fragment.getRecyclerView();
        // Rows have no views until laid out, so without this the view holder at position 0 would
        // be missing.
        AppTests.layOut(rows, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.details_container).isShown());

        viewModel.setSelectedEpisodes(new ArrayList<>(List.of(first)));
        // Runs the confirm dialog's positive action with the playing episode selected; the next
        // episode must then start playing, not paused.
        fragment.onPositiveClick("delete_selected");
        List<Intent> started = new ArrayList<>();
        // Intents are gathered across polls because each startedServices call returns only new
        // ones.
        waitFor(() -> {
            started.addAll(startedServices());
            return started.stream().anyMatch(i -> i.hasExtra("extra_audio_track"));
        });
        Intent next = started.stream().filter(i -> i.hasExtra("extra_audio_track")).findFirst().get();
        // Part two follows Part three in the newest-first queue.
        assertEquals("Part two", ((FeedItem) next.getParcelableExtra("extra_audio_track")).getTitle());
        assertFalse(next.getBooleanExtra("extra_start_paused", false));
    }

    // The skip to the queue's next track marks the playing episode played, also one of unknown length
    @Test
    public void markingThePlayingEpisodeOfUnknownLengthFinishedStoresItPlayed() throws Exception {
        // A duration of -1 gives the player no known length, which the repository reports as 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(-1, 0));
        Catalog.Podcast podcast = server.catalog.addPodcast("Live Cast", "Host");
        // The catalog episode has zero length as well, so the feed supplies no duration either.
        podcast.addEpisode("Live talk", 0);
        Episode playing = subscribe(podcast).get(0);

        PodcastHelper.startAudioPlayback(app, playing, false, false, true);
        AppTests.runStartedAudioService(app);
        AudioRepository repository = AudioRepository.getInstance(app);
        waitFor(() -> playing.getId().equals(repository.getMediaId()));
        assertEquals(0, repository.getDuration());

        repository.markCurrentFinished();
        // Even with a duration of 0, finishing must store the completed state.
        waitFor(() -> PodcastDbUtil.loadEpisodeStates(app, List.of(playing.getId())).stream().anyMatch(state -> Boolean.TRUE.equals(state.isCompleted)));
    }

    // The player follows a new order of the playlist it plays
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void aDragInThePlayingPlaylistsScreenChangesWhatNextPlays() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Order Cast", "Host");
        podcast.addEpisode("One", 60);
        podcast.addEpisode("Two", 60);
        podcast.addEpisode("Three", 60);
        List<Episode> episodes = subscribe(podcast);
        List<String> ids = new ArrayList<>();
        // Ids in title order, so the expected orders below are built from indexes 0 to 2.
        for (String title : List.of("One", "Two", "Three")) {
            ids.add(episodes.stream().filter(e -> e.getTitle().equals(title)).findFirst().get().getId());
        }
        AtomicReference<PlaylistModel> playlist = new AtomicReference<>();
        PlaylistUtils.createPlaylist(app, "Road", false, playlist::set);
        waitFor(() -> playlist.get() != null);
        boolean[] added = {false};
        // The final argument is the completion callback; it sets the flag whatever error value it
        // receives.
        AppComponents.getInstance().getPlaylistRepository(app).updatePlaylistEpisodes(playlist.get().getInfo(), ids, null, error -> added[0] = true);
        waitFor(() -> added[0]);

        PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class, new Intent(app, PlaylistActivity.class)
                .putExtra("key_extra_playlist_info", playlist.get().getInfo())).setup().get();
        PlaylistFragment fragment = AppTests.fragmentOf(screen, PlaylistFragment.class);
        RecyclerView rows = fragment.getRecyclerView();
        waitFor(() -> fragment.getEpisodeAdapter() != null && fragment.getEpisodeAdapter().getItemCount() == 3);
        waitFor(() -> rows.getChildCount() == 3);
        // Tapping the first row's play area starts the playlist at One.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tap_play_area).performClick();
        PlaylistEngine engine = PlaylistEngine.getInstance(app);
        waitFor(() -> playlist.get().getPlaylistId().equals(engine.getPlaylistId()) && ids.get(0).equals(engine.getCurrentEpisodeId()));

        // The last row is held until its long press starts a drag, moved up under the first row and let go.
        View last = rows.findViewHolderForAdapterPosition(2).itemView;
        float x = last.getWidth() / 2f;
        float y = last.getTop() + last.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock past the long-press timeout lets the drag begin.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 6; step++) {
            // Six moves of a quarter row each lift the finger 1.5 row heights, from the third
            // row's middle to just under the first row.
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 500 + 16 * step, MotionEvent.ACTION_MOVE, x, y - step * last.getHeight() / 4f, 0));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, x, y - 1.5f * last.getHeight(), 0));
        // The stored order becomes One, Three, Two.
        waitFor(50, () -> List.of(ids.get(0), ids.get(2), ids.get(1)).equals(
                AppComponents.getInstance().getPlaylistRepository(app).loadPlaylistContents(playlist.get().getPlaylistId()).getEpisodeIds()));
        // The save's callback follows its write.
        AsyncLoader.runAndWait(AsyncLoader.singleExecutor, () -> { });
        ShadowLooper.idleMainLooper();

        // The row's tap started its episode, once.
        assertEquals(List.of(ids.get(0)), startedServices().stream().filter(i -> i.hasExtra("extra_audio_track")).map(ListenBase::episodeOf).collect(Collectors.toList()));
        ((PgApplication) app).skipToNextPlaylistTrack(skipped -> assertTrue(skipped));
        Intent next = waitFor(() -> startedServices().stream().filter(i -> i.hasExtra("extra_audio_track")).findFirst().orElse(null));
        assertEquals(ids.get(2), episodeOf(next));
    }
}
