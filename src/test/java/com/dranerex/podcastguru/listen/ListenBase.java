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

/** Shared start for the listening tests (B.9-B.17): stand-in server, subscribed podcasts and the running audio service. */
@RunWith(AppTestRunner.class)
@Config(shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Transport.class, SessionBridge.Player.class})
public abstract class ListenBase {
    StubServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start().routeAllHostsHere();
        app = RuntimeEnvironment.getApplication();
        // MediaPlayer (the setting's other choice) keeps Robolectric's simulated time, so playback lasts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_enable_exoplayer_key), false).commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        server.close();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Loads the stand-in podcast's feed as the podcast screen does and subscribes to it; returns its episodes. */
    List<Episode> subscribe(Catalog.Podcast podcast) throws Exception {
        AtomicReference<PodcastData> data = new AtomicReference<>();
        PodcastHelper.loadPodcastDetails(app, String.valueOf(podcast.id), podcast.feedUrl(), data::set,
                error -> { throw new AssertionError(error); });
        waitFor(() -> data.get() != null);
        boolean[] done = {false};
        PodcastHelper.subscribePodcast(app, data.get().podcast, data.get().buildSummary(), null, () -> done[0] = true);
        waitFor(() -> done[0]);
        List<Episode> episodes = new ArrayList<>();
        for (Object item : data.get().episodes) {
            episodes.add((Episode) item);
        }
        return episodes;
    }

    /** Runs the audio service with the intent the app last started it with. */
    ServiceController<PodcastAudioService> runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(PodcastAudioService.class.getName(), intent.getComponent().getClassName());
        ServiceController<PodcastAudioService> controller = Robolectric.buildService(PodcastAudioService.class, intent);
        // Binding reaches the created service, as Android binds the app's MediaBrowser to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PodcastAudioService.class), new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return controller.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)).queryLocalInterface(descriptor);
            }
        });
        controller.create();
        controller.startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Plays the given started-service intent's episode id. */
    static String episodeOf(Intent intent) {
        return ((FeedItem) intent.getParcelableExtra("extra_audio_track")).getId();
    }

    /** The service intents started so far, oldest first, leaving none queued. */
    List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    List<String> children(MediaBrowserCompat browser, String parentId) throws InterruptedException {
        List<String> ids = new ArrayList<>();
        boolean[] loaded = {false};
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parent, List<MediaBrowserCompat.MediaItem> children) {
                for (MediaBrowserCompat.MediaItem item : children) {
                    ids.add(item.getMediaId());
                }
                loaded[0] = true;
            }
        });
        waitFor(() -> loaded[0]);
        browser.unsubscribe(parentId);
        return ids;
    }

    /** Subscribes to a one-episode podcast and plays it through the audio service; returns the session's controller. */
    MediaControllerCompat play(Episode episode) throws Exception {
        PodcastHelper.startAudioPlayback(app, episode, false, false, true);
        PodcastAudioService service = runStartedService().get();
        MediaControllerCompat controller = new MediaControllerCompat(app, service.getSessionToken());
        waitFor(() -> AudioRepository.getInstance(app).isPlaying() && episode.getId().equals(AudioRepository.getInstance(app).getMediaId()));
        return controller;
    }

}
