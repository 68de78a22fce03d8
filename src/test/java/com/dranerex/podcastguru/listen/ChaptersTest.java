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
/** B: chapters; its own class, so the app starts fresh as in a new process. */
public class ChaptersTest extends ListenBase {
    // B.11
    @Test
    public void chaptersOfThePlayingEpisodeOpenFromNowPlayingAndAChapterTapSeeks() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Chapter Cast", "Host");
        podcast.addEpisode("In parts", 60).chapters = "{\"version\":\"1.2.0\",\"chapters\":[{\"startTime\":0,\"title\":\"Opening\"},"
                + "{\"startTime\":30,\"title\":\"Second half\"},{\"startTime\":40,\"title\":\"Hidden\",\"toc\":false}]}";
        MediaControllerCompat controller = play(subscribe(podcast).get(0));

        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        TextView chapter = nowPlaying.findViewById(R.id.current_chapter);
        waitFor(() -> chapter.getVisibility() == View.VISIBLE);
        assertTrue(chapter.getText().toString().endsWith("Opening"));
        chapter.performClick();
        Intent intent = shadowOf(nowPlaying).getNextStartedActivity();
        assertEquals(ChaptersActivity.class.getName(), intent.getComponent().getClassName());

        ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class, intent).setup().get();
        RecyclerView list = chapters.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> controller.getPlaybackState().getPosition() >= 30000);
    }
}
