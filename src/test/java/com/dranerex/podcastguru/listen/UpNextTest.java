package com.dranerex.podcastguru.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import androidx.recyclerview.widget.RecyclerView;
import com.dranerex.podcastguru.activity.ChaptersActivity;
import com.dranerex.podcastguru.activity.VideoActivity;
import com.dranerex.podcastguru.transcript.TranscriptActivity;
import org.robolectric.android.controller.ActivityController;
import android.appwidget.AppWidgetManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.NowPlayingActivity;
import com.dranerex.podcastguru.activity.UpNextActivity;
import com.dranerex.podcastguru.fragment.UpNextFragment;
import com.dranerex.podcastguru.receiver.PlayCommandReceiver;
import com.dranerex.podcastguru.receiver.PodcastGuruAppWidgetProvider;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import java.util.Date;
import unnamed.PlaylistEngine;
import unnamed.UpNextViewModel;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;
import android.os.IInterface;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;
import androidx.preference.PreferenceManager;

import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.model.Episode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.Catalog;
import stubs.server.StubServer;
import com.dranerex.kitchensink.audio.MediaPlayerAudioPlayer;
import com.dranerex.kitchensink.audio.MediaFile;
import unnamed.AudioRepository;
import unnamed.MediaUrlResolver;
import unnamed.PlaylistSnapshot;
import unnamed.PodcastData;
import unnamed.PodcastHelper;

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
        runStartedService();
        startedServices();
        waitFor(AudioRepository.getInstance(app)::isPlaying);

        UpNextActivity activity = Robolectric.buildActivity(UpNextActivity.class).setup().get();
        UpNextFragment fragment = (UpNextFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpNextFragment).findFirst().get();
        UpNextViewModel viewModel = new ViewModelProvider(fragment).get(UpNextViewModel.class);
        waitFor(() -> viewModel.getEpisodes().getValue() != null && ((List<?>) viewModel.getEpisodes().getValue()).size() == 3);
        assertEquals(first.getId(), viewModel.getPlaylist().getCurrentEpisodeId());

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
