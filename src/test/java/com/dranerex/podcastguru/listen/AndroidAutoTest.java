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
/** B: Android Auto media browser and voice search; its own class, so the app starts fresh as in a new process. */
public class AndroidAutoTest extends ListenBase {
    // B.15
    @Test
    public void androidAutoBrowsesTheRootAndMyPodcastsAndVoiceSearchPlaysThePodcast() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Gardening Weekly", "Host");
        podcast.addEpisode("Roses", 60);
        Episode roses = subscribe(podcast).get(0);
        PodcastHelper.startAudioPlayback(app, roses, true, false, true);
        runStartedService();
        MediaBrowserCompat browser = AudioRepository.getInstance(app).mediaBrowser;
        waitFor(browser::isConnected);

        assertEquals(List.of("media_browse_upnext", "media_browse_latest", "media_browse_offline", "media_browse_my_podcasts",
                "media_browse_playlists"), children(browser, "media_browse_root"));
        List<String> podcasts = children(browser, "media_browse_my_podcasts");
        assertEquals(1, podcasts.size());

        startedServices();
        new MediaControllerCompat(app, browser.getSessionToken()).getTransportControls().playFromSearch("gardening", null);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(roses.getId(), episodeOf(shadowOf(app).getNextStartedService()));
    }
}
