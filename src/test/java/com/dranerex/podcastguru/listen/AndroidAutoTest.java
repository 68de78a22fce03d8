/*
 * Checks the media browser that the audio service exposes for Android Auto. After an episode
 * starts playing, the browser connects. The root must list five sections in a fixed order, and the
 * my-podcasts node must hold the one subscribed podcast. A voice search matching the podcast's
 * name must then start the service with that episode. The test is in its own class so the app
 * state begins fresh.
 */
package com.dranerex.podcastguru.listen;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.media.MediaBrowserCompat;

import android.support.v4.media.session.MediaControllerCompat;

import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.model.Episode;

import java.util.List;

import org.junit.Test;

import stubs.server.Catalog;
import unnamed.AudioRepository;
import unnamed.PodcastHelper;

/** Listening, from the app's play calls, receivers, screens and the audio service. */
/** B: Android Auto media browser and voice search; its own class, so the app starts fresh as in a new process. */
public class AndroidAutoTest extends ListenBase {
    @Test
    public void androidAutoBrowsesTheRootAndMyPodcastsAndVoiceSearchPlaysThePodcast() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Gardening Weekly", "Host");
        podcast.addEpisode("Roses", 60);
        Episode roses = subscribe(podcast).get(0);
        // Playback is started first so there is a running service for the repository's media
        // browser to connect to.
        PodcastHelper.startAudioPlayback(app, roses, true, false, true);
        AppTests.runStartedAudioService(app);
        MediaBrowserCompat browser = AudioRepository.getInstance(app).mediaBrowser;
        waitFor(browser::isConnected);

        assertEquals(List.of("media_browse_upnext", "media_browse_latest", "media_browse_offline", "media_browse_my_podcasts",
                "media_browse_playlists"), children(browser, "media_browse_root"));
        List<String> podcasts = children(browser, "media_browse_my_podcasts");
        assertEquals(1, podcasts.size());

        // Drains the service intents already started, so the next one peeked can only come from
        // the search.
        startedServices();
        // The query gardening matches the podcast named Gardening Weekly, whose only episode is
        // the one expected to start.
        new MediaControllerCompat(app, browser.getSessionToken()).getTransportControls().playFromSearch("gardening", null);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(roses.getId(), episodeOf(shadowOf(app).getNextStartedService()));
    }
}
