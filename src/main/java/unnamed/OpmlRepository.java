package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports subscriptions from an OPML document and exports the subscribed podcasts to one. Both
 * operations block and run off the main thread.
 */
public class OpmlRepository {
    public final Context context;

    public OpmlRepository(Context context) {
        this.context = context;
    }

    public static OpmlRepository create(Context context) {
        return new OpmlRepository(context.getApplicationContext());
    }

    /**
     * The feed URLs (xmlUrl) of every outline, in document order and without repeats.
     */
    public static List<String> readFeedUrls(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<String> feedUrls = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "outline".equalsIgnoreCase(parser.getName())) {
                String feedUrl = parser.getAttributeValue(null, "xmlUrl");
                if (!TextUtils.isEmpty(feedUrl) && !feedUrls.contains(feedUrl.trim())) {
                    feedUrls.add(feedUrl.trim());
                }
            }
        }
        return feedUrls;
    }

    /**
     * Loads every listed feed that is not subscribed yet and subscribes to it; feeds that fail to
     * load are skipped. With markCompleted the episodes of each new subscription are marked
     * completed once it is stored. Returns the number of podcasts subscribed.
     */
    public int importOpml(String uri, boolean markCompleted) throws IOException, XmlPullParserException {
        List<String> feedUrls;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            if (in == null) {
                throw new IOException("Can't open " + uri);
            }
            feedUrls = readFeedUrls(in);
        }
        PodcastListStore store = AppComponents.getInstance().getPodcastListStore(context);
        List<String> subscribedIds = PodcastDbUtil.getSubscribedPodcastIds(context);
        int added = 0;
        for (String feedUrl : feedUrls) {
            PodcastData data = PodcastFeedLoader.loadPodcast(context, feedUrl, false);
            if (data == null || data.podcast == null) {
                DebugLogger.warn("PodcastGuru", "OPML import: can't load feed " + HttpUtils.removeUserInfo(feedUrl));
                continue;
            }
            Podcast podcast = data.podcast;
            if (subscribedIds.contains(podcast.getKey())) {
                continue;
            }
            store.subscribe(podcast, data.buildSummary(), null, error -> {
                if (error == null && markCompleted) {
                    AsyncLoader.execute("opml_mark_completed:" + podcast.getKey(), context,
                            () -> PodcastDbUtil.markAllEpisodesCompleted(context, podcast.getKey())).execute(null, null);
                }
            });
            subscribedIds.add(podcast.getKey());
            added++;
        }
        return added;
    }

    /**
     * Writes the subscribed podcasts as OPML 2.0 to the document. Returns how many were written;
     * with no subscriptions nothing is written.
     */
    public int exportOpml(Uri uri) throws IOException {
        List<Podcast> podcasts = PodcastDbUtil.getSubscribedPodcasts(context);
        if (podcasts.isEmpty()) {
            return 0;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("Can't write " + uri);
            }
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", null);
            xml.startTag(null, "opml").attribute(null, "version", "2.0");
            xml.startTag(null, "head").startTag(null, "title").text("Podcast subscriptions").endTag(null, "title").endTag(null, "head");
            xml.startTag(null, "body");
            for (Podcast podcast : podcasts) {
                String title = podcast.getOwner() == null ? "" : podcast.getOwner();
                xml.startTag(null, "outline")
                        .attribute(null, "type", "rss")
                        .attribute(null, "text", title)
                        .attribute(null, "title", title)
                        .attribute(null, "xmlUrl", podcast.getFeedUrl())
                        .endTag(null, "outline");
            }
            xml.endTag(null, "body").endTag(null, "opml");
            xml.endDocument();
        }
        return podcasts.size();
    }
}
