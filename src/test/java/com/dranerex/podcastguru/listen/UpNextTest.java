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

import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.model.Episode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Catalog;
import unnamed.AudioRepository;

/** B.9-B.17: listening, from the app's play calls, receivers, screens and the audio service. */
/** B: Up Next / queue; its own class, so the app starts fresh as in a new process. */
public class UpNextTest extends ListenBase {
    // B.13
    @Test
    public void playCommandQueuesThePodcastAndUpNextDeleteOfThePlayingEpisodePlaysTheNextUnpaused() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Queue Cast", "Host");
        podcast.addEpisode("Part one", 60).published = new Date(System.currentTimeMillis() - 3000000);
        podcast.addEpisode("Part two", 60).published = new Date(System.currentTimeMillis() - 2000000);
        podcast.addEpisode("Part three", 60).published = new Date(System.currentTimeMillis() - 1000000);
        List<Episode> episodes = subscribe(podcast);
        // Newest first, as the podcast screen lists a subscribed podcast: the queue runs from the chosen episode onward.
        Episode first = episodes.stream().filter(e -> e.getTitle().equals("Part three")).findFirst().get();

        Intent command = new Intent(app, PlayCommandReceiver.class);
        command.putExtra(PlayCommandReceiver.EXTRA_TRACK_GUID, "podcast:" + podcast.id + "|" + first.getId());
        app.sendBroadcast(command);
        waitFor(() -> "queue".equals(PlaylistEngine.getInstance(app).getPlaylistId()) && PlaylistEngine.getInstance(app).getCurrentEpisodeId() != null);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        AppTests.runStartedAudioService(app);
        startedServices();
        waitFor(AudioRepository.getInstance(app)::isPlaying);

        UpNextActivity activity = Robolectric.buildActivity(UpNextActivity.class).setup().get();
        UpNextFragment fragment = (UpNextFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpNextFragment).findFirst().get();
        UpNextViewModel viewModel = new ViewModelProvider(fragment).get(UpNextViewModel.class);
        waitFor(() -> viewModel.getEpisodes().getValue() != null && ((List<?>) viewModel.getEpisodes().getValue()).size() == 3);
        assertEquals(first.getId(), viewModel.getPlaylist().getCurrentEpisodeId());
        // A row's tap opens the episode's details (the screen's layout lacked the panel's host views).
        RecyclerView rows = fragment.getRecyclerView();
        AppTests.layOut(rows, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.details_container).isShown());

        viewModel.setSelectedEpisodes(new ArrayList<>(List.of(first)));
        fragment.onPositiveClick("delete_selected");
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            started.addAll(startedServices());
            return started.stream().anyMatch(i -> i.hasExtra("extra_audio_track"));
        });
        Intent next = started.stream().filter(i -> i.hasExtra("extra_audio_track")).findFirst().get();
        assertEquals("Part two", ((FeedItem) next.getParcelableExtra("extra_audio_track")).getTitle());
        assertFalse(next.getBooleanExtra("extra_start_paused", false));
    }
}
