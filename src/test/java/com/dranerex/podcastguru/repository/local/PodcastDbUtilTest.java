/*
 * Checks that an episode saved with PodcastDbUtil.upsertEpisodes comes back from loadEpisode with
 * every field the test set. The test inserts the parent podcast under key pod-1 first, then saves
 * one episode with all its fields filled, reloads it by id and compares the fields one by one.
 * After each test, the static database handle that PodcastDbUtil keeps is closed and set to null,
 * so no open handle carries over into the next test.
 */
package com.dranerex.podcastguru.repository.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An episode saved through PodcastDbUtil reads back with the value of every column it wrote. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PodcastDbUtilTest {

    /**
     * Runs after every test, whether it passed or failed. The null check covers a test that never
     * opened the database.
     */
    @After
    public void closeDatabase() {
        if (PodcastDbUtil.database != null) {
            PodcastDbUtil.database.close();
            // Setting the static field to null as well as closing it leaves no closed handle
            // behind for later code to pick up.
            PodcastDbUtil.database = null;
        }
    }

    @Test
    public void savedEpisodeReadsBackColumnByColumn() {
        Context context = RuntimeEnvironment.getApplication();
        Podcast podcast = new Podcast();
        podcast.setKey("pod-1");
        podcast.setOwner("A Show");
        podcast.setFeedUrl("https://feeds.example/a-show");
        // The podcast row is written before the episode, under the same key pod-1 that the episode
        // gives as its podcast id.
        PodcastDbUtil.insertPodcast(context, podcast);

        // The constructor takes the remote guid and the podcast key. The episode id compared below
        // is read back from this object rather than written out in the test.
        Episode episode = new Episode("remote-guid-1", "pod-1");
        episode.setTitle("Episode five");
        episode.setPublishDate(new Date(1700000000000L));
        episode.setLink("https://show.example/5");
        episode.setComments("comments");
        episode.setDescription("description");
        episode.setContentEncoded("<p>content</p>");
        // The media file's URL, MIME type and size of 1234 are checked below through getEnclosure
        // on the reloaded episode.
        episode.setMediaFile(new MediaFile("https://media.example/5.mp3", "audio/mpeg", 1234L));
        episode.setItunesSummary("summary");
        // 3600000 milliseconds is one hour. It has to come back as the same long value.
        episode.setItunesDurationMillis(3600000L);
        // Both boolean flags are set to true, and both are asserted true after the reload.
        episode.setWasDeleted(true);
        episode.setFavorite(true);
        episode.setCollectionName("A Show");
        episode.setItunesImage("https://img.example/5.jpg");
        episode.setItunesSubTitle("subtitle");
        episode.setTranscriptUrl("https://t.example/5.vtt");
        episode.setTranscriptType("text/vtt");
        episode.setLicenseName("CC-BY");
        episode.setLicenseUrl("https://license.example");
        // The season fields hold Double values. Here 2 and 5.0 are compared below as
        // Double.valueOf(2) and Double.valueOf(5), which are equal as boxed doubles.
        episode.setSeasonNumber(Double.valueOf(2));
        episode.setSeasonTitle("Season two");
        episode.setSeasonEpisodeNumber(5.0);
        episode.setSeasonEpisodeTitle("Five");
        episode.setEpisodeType("full");
        episode.setChaptersUrl("https://c.example/5.json");
        episode.setChaptersType("application/json+chapters");

        // The return value is the count that upsertEpisodes reports. A list of one new episode is
        // expected to give 1.
        assertEquals(1, PodcastDbUtil.upsertEpisodes(context, Collections.singletonList(episode)));
        // The comparison uses the episode read back by id from the database, not the object still
        // held in memory.
        Episode loaded = PodcastDbUtil.loadEpisode(context, episode.getEpisodeId());

        assertEquals(episode.getEpisodeId(), loaded.getEpisodeId());
        assertEquals("remote-guid-1", loaded.getTranscript());
        assertEquals("pod-1", loaded.getPodcastId());
        // Date.equals compares millisecond values, so this passes only if storage keeps the full
        // millisecond timestamp.
        assertEquals(episode.getPublishDate(), loaded.getPublishDate());
        assertEquals("Episode five", loaded.getTitle());
        assertEquals("https://show.example/5", loaded.getLink());
        assertEquals("comments", loaded.getComments());
        assertEquals("description", loaded.getDescription());
        assertEquals("<p>content</p>", loaded.getContentEncoded());
        assertEquals("https://media.example/5.mp3", loaded.getEnclosure().getUrl());
        assertEquals("audio/mpeg", loaded.getEnclosure().getMimeType());
        assertEquals(1234L, loaded.getEnclosure().getSize());
        assertEquals("summary", loaded.getItunesSummary());
        assertEquals(3600000L, loaded.getItunesDurationMillis());
        assertTrue(loaded.isWasDeleted());
        assertTrue(loaded.isFavorite());
        assertEquals("A Show", loaded.getCollectionName());
        assertEquals("https://img.example/5.jpg", loaded.getItunesImage());
        assertEquals("subtitle", loaded.getItunesSubTitle());
        assertEquals("https://t.example/5.vtt", loaded.getTranscriptUrl());
        assertEquals("text/vtt", loaded.getTranscriptType());
        assertEquals("CC-BY", loaded.getLicenseName());
        assertEquals("https://license.example", loaded.getLicenseUrl());
        assertEquals(Double.valueOf(2), loaded.getSeasonNumber());
        assertEquals("Season two", loaded.getSeasonTitle());
        assertEquals(Double.valueOf(5), loaded.getSeasonEpisodeNumber());
        assertEquals("Five", loaded.getSeasonEpisodeTitle());
        assertEquals("full", loaded.getEpisodeType());
        assertEquals("https://c.example/5.json", loaded.getChaptersUrl());
        assertEquals("application/json+chapters", loaded.getChaptersType());
    }
}
