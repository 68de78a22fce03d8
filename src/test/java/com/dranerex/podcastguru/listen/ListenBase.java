package com.dranerex.podcastguru.listen;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.media.MediaBrowserCompat;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.preference.PreferenceManager;

import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.model.Episode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.Catalog;
import unnamed.AudioRepository;
import unnamed.PodcastData;
import unnamed.PodcastHelper;

/** Shared start for the listening tests: stand-in server, subscribed podcasts and the running audio service. */
@RunWith(AppTestRunner.class)
@Config(shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Transport.class, SessionBridge.Player.class})
public abstract class ListenBase extends AppTests.WithServer {
    @Before
    public void setUp() throws Exception {
        // MediaPlayer (the setting's other choice) keeps Robolectric's simulated time, so playback lasts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_enable_exoplayer_key), false).commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Loads the stand-in podcast's feed as the podcast screen does and subscribes to it; returns its episodes. */
    List<Episode> subscribe(Catalog.Podcast podcast) throws Exception {
        PodcastData data = AppTests.subscribe(app, podcast);
        List<Episode> episodes = new ArrayList<>();
        for (Object item : data.episodes) {
            episodes.add((Episode) item);
        }
        return episodes;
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
        PodcastAudioService service = AppTests.runStartedAudioService(app).get();
        MediaControllerCompat controller = new MediaControllerCompat(app, service.getSessionToken());
        waitFor(() -> AudioRepository.getInstance(app).isPlaying() && episode.getId().equals(AudioRepository.getInstance(app).getMediaId()));
        return controller;
    }

}
