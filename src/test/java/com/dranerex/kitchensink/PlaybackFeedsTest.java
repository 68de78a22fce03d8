/*
 * Exercises the kitchensink library's feed, transcript, Bluetooth and chapter code directly,
 * without the app. One inline RSS document with podcast namespace tags feeds the three parser
 * tests, two of which alter it by string replacement before parsing. Transcripts are parsed from
 * JSON strings with a logger that discards everything. The Bluetooth receiver is driven with bare
 * intents and checked through the default shared preferences. Chapters are served by a JDK
 * HttpServer on a free loopback port, fetched by ChapterTracker and matched to a fixed playback
 * position.
 */
package com.dranerex.kitchensink;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranerex.kitchensink.syndication.DefaultFeedItem;
import com.dranerex.kitchensink.syndication.Feed;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.LiveFeedItem;
import com.dranerex.kitchensink.syndication.PodcastFeedParser;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.transcripts.parser.parse.ParseJsonTranscript;
import com.dranerex.kitchensink.transcripts.parser.parse.ParsePodchaserJsonTranscript;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.dranerex.kitchensink.audio.BasicAudioTrack;
import com.dranerex.kitchensink.audio.BluetoothConnectingReceiver;
import com.dranerex.kitchensink.audio.Track;
import com.dranerex.kitchensink.audio.chapter.AudioTrackChapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import unnamed.ChapterTracker;
import unnamed.ErrorLogger;
import unnamed.Transcript;

/** Feeds and transcripts read through the library's own parsers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackFeedsTest {
    /**
     * Holds four item elements, one live item, a value block with two recipients, one person and a
     * podroll. The last two items repeat the ep-1 guid and lack an enclosure, and the tests expect
     * neither among the parsed items.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\""
            + " xmlns:podcast=\"https://podcastindex.org/namespace/1.0\">\n<channel>\n"
            + "<title>Local Test Cast</title><link>http://127.0.0.1/</link>\n"
            + "<itunes:image href=\"http://127.0.0.1/art.png\"/>\n"
            + "<podcast:guid>917393e3-1b1e-5cef-ace4-edaa54e1f810</podcast:guid>\n"
            + "<podcast:person role=\"host\">Ada Host</podcast:person>\n"
            + "<podcast:value type=\"lightning\" method=\"keysend\">"
            + "<podcast:valueRecipient name=\"Show\" type=\"node\" address=\"02abc\" split=\"90\"/>"
            + "<podcast:valueRecipient name=\"App\" type=\"node\" address=\"03def\" split=\"10\" fee=\"true\"/>"
            + "</podcast:value>\n"
            + "<podcast:podroll><podcast:remoteItem feedGuid=\"aaa-bbb\"/></podcast:podroll>\n"
            + "<podcast:liveItem status=\"pending\" start=\"Mon, 14 Dec 2026 20:00:00 GMT\" end=\"Mon, 14 Dec 2026 21:00:00 GMT\">"
            + "<title>Live show</title><guid>live-1</guid></podcast:liveItem>\n"
            + "<item><title>Episode Two</title><guid>ep-2</guid>"
            + "<pubDate>Sun, 13 Dec 2026 10:00:00 GMT</pubDate>"
            + "<enclosure url=\"http://127.0.0.1/ep2.mp3\" type=\"audio/mpeg\" length=\"2048\"/>"
            + "<itunes:duration>01:02</itunes:duration>"
            + "<podcast:chapters url=\"http://127.0.0.1/ep2.json\" type=\"application/json+chapters\"/>"
            + "<podcast:transcript url=\"http://127.0.0.1/ep2.vtt\" type=\"text/vtt\"/>"
            + "<podcast:soundbite startTime=\"12.5\" duration=\"30\">Best bit</podcast:soundbite>"
            + "</item>\n"
            + "<item><title>Episode One</title><guid>ep-1</guid>"
            + "<pubDate>Sat, 12 Dec 2026 10:00:00 GMT</pubDate>"
            + "<enclosure url=\"http://127.0.0.1/ep1.mp3\" type=\"audio/mpeg\" length=\"1024\"/></item>\n"
            + "<item><title>Duplicate</title><guid>ep-1</guid>"
            + "<enclosure url=\"http://127.0.0.1/dup.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>\n"
            + "<item><title>No media</title><guid>ep-0</guid></item>\n"
            + "</channel></rss>";

    @Test
    public void parsesRssWithPodcastingTwoTags() throws Exception {
        PodcastFeedParser parser = new PodcastFeedParser(null);
        parser.parse(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)));
        assertTrue(parser.isRssStarted());
        Feed feed = parser.getFeed();
        assertEquals("Local Test Cast", feed.getTitle());
        assertEquals("917393e3-1b1e-5cef-ace4-edaa54e1f810", feed.getGuid());

        List<?> items = feed.getFeedItems();
        // Four item elements give two feed items, Episode Two and Episode One in document order,
        // with the duplicate item and the item without media missing.
        assertEquals(2, items.size());
        DefaultFeedItem first = (DefaultFeedItem) items.get(0);
        assertEquals("Episode Two", first.getTitle());
        // The test expects getTranscript to give back the item's guid.
        assertEquals("ep-2", first.getTranscript());
        assertEquals("http://127.0.0.1/ep2.mp3", first.getEnclosure().getUrl());
        assertEquals("audio/mpeg", first.getEnclosure().getMimeType());
        assertEquals(1, first.getSoundbites().size());
        assertEquals("http://127.0.0.1/ep2.json", first.getChaptersUrl());
        assertEquals("ep-1", ((FeedItem) items.get(1)).getTranscript());

        // Recipients keep document order: the first carries split 90 and the second has fee set.
        PodcastValue value = (PodcastValue) feed.getPodcastValues().get(0);
        assertTrue(value.isLightningValid());
        assertEquals(2, value.getRecipients().size());
        assertEquals(90d, value.getRecipients().get(0).getSplit(), 0d);
        assertTrue(value.getRecipients().get(1).isFee());
        // One podcast:person element gives one contributor.
        assertEquals(1, feed.getContributors().size());
        assertNotNull(feed.getPodroll());

        assertEquals(1, feed.getLiveFeedItems().size());
        LiveFeedItem live = (LiveFeedItem) feed.getLiveFeedItems().get(0);
        // The status attribute pending maps to LiveStatus.PENDING.
        assertEquals(LiveFeedItem.LiveStatus.PENDING, live.getStatus());
    }

    @Test
    public void parsesFeedWithLiveItemWithoutEnd() throws Exception {
        PodcastFeedParser parser = new PodcastFeedParser(null);
        // Removing the end attribute leaves the live item without an end time. It must still be
        // counted, and the regular items must be unaffected.
        parser.parse(new ByteArrayInputStream(FEED.replace(" end=\"Mon, 14 Dec 2026 21:00:00 GMT\"", "")
                .getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, parser.getFeed().getFeedItems().size());
        assertEquals(1, parser.getFeed().getLiveFeedItems().size());
    }

    @Test
    public void parsesFeedWithEmptyMediaContentFileSize() throws Exception {
        PodcastFeedParser parser = new PodcastFeedParser(null);
        // Replaces the item without media with one whose only media is a media:content element
        // with an empty fileSize. The count rising from two to three shows that this item is kept
        // and that the empty size does not stop parsing.
        parser.parse(new ByteArrayInputStream(FEED.replace("<item><title>No media</title><guid>ep-0</guid>",
                "<item><title>Media only</title><guid>ep-3</guid><media:content"
                        + " xmlns:media=\"http://search.yahoo.com/mrss/\" url=\"http://127.0.0.1/ep3.mp3\""
                        + " type=\"audio/mpeg\" fileSize=\"\"/>").getBytes(StandardCharsets.UTF_8)));
        assertEquals(3, parser.getFeed().getFeedItems().size());
    }

    @Test
    public void parsesJsonAndPodchaserTranscripts() {
        // Both parsers take an ErrorLogger; this one drops everything, so failures show only
        // through return values.
        ErrorLogger logger = new ErrorLogger() {
            public void logMessage(String message) { }
            public void logError(String message, Throwable exception) { }
        };
        Transcript json = new ParseJsonTranscript(logger).parse(
                "{\"segments\":[{\"startTime\":1.5,\"endTime\":2.25,\"body\":\"Hello\"}]}");
        // Seconds become milliseconds: a startTime of 1.5 gives 1500.
        assertEquals(1500L, (long) json.getLines().get(0).getStartTime());
        assertEquals("Hello", json.getLines().get(0).getWords().get(0));

        Transcript podchaser = new ParsePodchaserJsonTranscript(logger).parse(
                "[{\"timestamp\":[\"00:01:02.5\",\"00:01:04\"],\"utterance\":\"Hi\"},{\"utterance\":null}]");
        // The second entry, which has a null utterance and no timestamp, yields no line, so only
        // one line remains.
        assertEquals(1, podchaser.getLines().size());
        // Timestamps are hours:minutes:seconds: 00:01:02.5 is 62.5 s, giving 62500 ms, and
        // 00:01:04 gives 64000 ms.
        assertEquals(62500L, (long) podchaser.getLines().get(0).getStartTime());
        assertEquals(64000L, (long) podchaser.getLines().get(0).getEndTime());
        // Malformed JSON gives null instead of throwing.
        assertEquals(null, new ParseJsonTranscript(logger).parse("{oops"));
    }

    @Test
    public void bluetoothConnectRecordsTime() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothConnectingReceiver receiver = new BluetoothConnectingReceiver();
        // A disconnect leaves the stored time at its default of 0; only a connect writes a time
        // greater than 0.
        receiver.onReceive(context, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(context).getLong("BT_LAST_CONNECTED_TIME_PREF_KEY", 0L));
        receiver.onReceive(context, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("BT_LAST_CONNECTED_TIME_PREF_KEY", 0L) > 0L);
    }

    @Test
    public void chaptersAreFetchedAndFollowed() throws Exception {
        // Defines two chapters, starting at 0 and at 90.
        byte[] json = ("{\"version\":\"1.2.0\",\"chapters\":[{\"startTime\":0,\"title\":\"Intro\"},"
                + "{\"startTime\":90,\"title\":\"Main\"}]}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ep2.json", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ep2.json";
            // An anonymous BasicAudioTrack whose chapter URL and type point at the local server,
            // so the tracker fetches from it.
            BasicAudioTrack track = new BasicAudioTrack() {
                @Override
                public String getChaptersUrl() {
                    return url;
                }

                @Override
                public String getChaptersType() {
                    return "application/json+chapters";
                }
            };
            track.setGuid("ep-2");
            // One-slot arrays let the anonymous listener hand its results back to the test.
            final List<?>[] loaded = new List<?>[1];
            final AudioTrackChapter[] current = new AudioTrackChapter[1];
            ChapterTracker tracker = new ChapterTracker(new ChapterTracker.PlaybackSource() {
                // A position of 95000 lies past the Main chapter's start of 90, so Main must be
                // the current chapter reported to the listener.
                public long getPosition() { return 95000L; }
                public Track getPlayingTrack() { return track; }
                public float getSpeed() { return 1f; }
            }, 64, new ChapterTracker.ChaptersListener() {
                public void onChaptersLoaded(List<AudioTrackChapter> chapters) { loaded[0] = chapters; }
                public void onChapterChanged(AudioTrackChapter chapter) { current[0] = chapter; }
            });
            tracker.loadChapters(RuntimeEnvironment.getApplication(), track);
            // waitFor runs the main looper until onChaptersLoaded has fired, so callbacks posted
            // there are delivered.
            waitFor(() -> loaded[0] != null);
            assertEquals(2, loaded[0].size());
            assertEquals("Main", current[0].getTitle());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
