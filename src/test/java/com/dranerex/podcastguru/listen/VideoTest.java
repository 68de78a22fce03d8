package com.dranerex.podcastguru.listen;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import com.dranerex.podcastguru.activity.VideoActivity;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Catalog;

/** Listening, from the app's play calls, receivers, screens and the audio service. */
/** B: video episodes / picture-in-picture; its own class, so the app starts fresh as in a new process. */
public class VideoTest extends ListenBase {
    @Test
    public void videoActivityPausesPlaybackWhenItsPictureInPictureWindowIsDismissed() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Video Cast", "Host");
        podcast.addEpisode("Moving pictures", 60);
        MediaControllerCompat controller = play(subscribe(podcast).get(0));

        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class).setup();
        video.pause().stop();
        video.get().onPictureInPictureModeChanged(false, new Configuration());
        ShadowLooper.idleMainLooper();
        assertTrue(video.get().isFinishing());
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
    }
}
