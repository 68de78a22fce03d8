/*
 * Turns an RSS podcast feed into one Feed object by registering android.sax listeners on a tree of
 * element paths rooted at <rss>; a listener fires only when the document's nesting matches its
 * exact path. initialize() builds that tree. Channel-level tags write straight into feed. Each
 * <item> or podcast:liveItem is assembled in currentItem between its start and end events, and is
 * added only after its end listener has checked the enclosure, the guid and duplicates against
 * seenGuids. Nested podcast-namespace tags are built the same way in shared current* fields:
 * created on start, completed from their text, and attached on end. parse() resets the per-parse
 * state before delegating, and onParseFinished() promotes a publisher remote item once the whole
 * document has been read.
 */
package com.dranerex.kitchensink.syndication;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Log;

import com.dranerex.kitchensink.audio.MediaFile;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import unnamed.DurationParser;
import unnamed.HtmlText;
import unnamed.MetadataEntry;
import unnamed.MetadataParser;

/**
 * Parses an RSS feed from an input stream.
 */

public class PodcastFeedParser extends SaxFeedParser {

    /**
     * Holds one SimpleDateFormat per entry of DATE_PATTERNS, in the same order, for each parser
     * instance. Locale.US makes English day and month abbreviations parse whatever the device
     * locale is. The static array is set when the class loads, so it is already filled when this
     * instance initializer runs, even though it is declared at the end of the class.
     */
    public final SimpleDateFormat[] dateFormats = Arrays.stream(DATE_PATTERNS).map(p -> new SimpleDateFormat(p, Locale.US)).toArray(SimpleDateFormat[]::new);

    /**
     * Root of the element tree built by initialize(). It is null until initialize() runs, and
     * createContentHandler() reads it.
     */
    public RootElement rootElement;

    /**
     * Set to true by the start listener of the <rss> root and reset to false by each parse() call.
     * If it is still false after parsing, no <rss> root element was matched.
     */
    public boolean rssStarted;
    /**
     * Holds the guid of every regular and live item accepted in the current parse. Both end
     * listeners skip an item whose guid is already present, so the first occurrence wins. parse()
     * replaces it with an empty set, so it exists before any item end event.
     */
    public Set<String> seenGuids;

    /**
     * The item or live item being built. Every item-level listener writes into it, so those
     * listeners rely on the start listener of an enclosing <item> or podcast:liveItem having set
     * it. The end listeners set it back to null.
     */
    public FeedItem currentItem;
    /**
     * Creates items for FetchMode.NORMAL and FetchMode.LIVE. When it is null, DefaultFeedItem and
     * DefaultLiveFeedItem are used instead.
     */
    public FeedItemLoader itemFactory;
    /**
     * This field and the four after it collect the children of the channel <image>; the image end
     * listener combines them into one Image.
     */
    public String imageUrl;
    public String imageTitle;
    public String imageLink;
    /**
     * Stays 0 when the matching width or height child is absent, because int fields default to
     * zero.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Converts itunes:duration text. The duration listener multiplies its result by 1000 before
     * storing it as milliseconds.
     */
    public final DurationParser durationParser = new DurationParser();
    /**
     * Set to the current time at construction. Each accepted regular item without a date takes
     * this time, and the calendar then moves back 24 hours.
     */
    public Calendar calendar;
    /**
     * The podcast:value being built, for the channel or for an item. Recipient and time-split
     * listeners fill it, and the value end listener attaches it and clears it.
     */
    public PodcastValue currentValue;
    /**
     * The podcast:valueTimeSplit being built. Its remoteItem and valueRecipient child listeners do
     * nothing while it is null, for example after its startTime or duration failed to parse.
     */
    public ValueTimeSplit currentValueTimeSplit;
    /**
     * Built from the soundbite attributes on start and given the body text as its title on end. It
     * stays null when the attributes fail to parse, so nothing is added.
     */
    public Soundbite currentSoundbite;
    /**
     * Holds only the purpose attribute of the open podcast:txt until its text arrives. The channel
     * txt listeners and the item txt listeners share it.
     */
    public PodcastText currentText;
    /**
     * Holds the attributes of the open podcast:person until its text, the name, arrives. The
     * channel person listeners and the item person listeners share it.
     */
    public PodcastPerson currentPerson;
    /**
     * Collects the remoteItem children of podcast:podroll, created on first use. At podroll end, a
     * non-empty list is wrapped in a Podroll and the field goes back to null.
     */
    public List<RemoteItem> remoteItems;
    /**
     * The alternate enclosure being built. Its podcast:source children are appended to its sources
     * list before the enclosure is added to the item.
     */
    public AlternateEnclosure currentAlternateEnclosure;
    /**
     * The contentLink of a live item. It is created only when href is present, and it gets its
     * text on end.
     */
    public ContentLink currentContentLink;
    /**
     * The podcast:source being built inside an alternateEnclosure.
     */
    public PodcastSource currentSource;

    /**
     * The result. Every channel listener and every accepted item writes into this single instance,
     * and parse() does not replace it.
     */
    public Feed feed = new Feed();

    /**
     * Stores the item factory, which may be null, and captures the clock in calendar. Default
     * dates for undated items therefore count back from when the parser was constructed, not from
     * when parse() was called.
     */
    public PodcastFeedParser(FeedItemLoader itemFactory) {
        super("");
        this.itemFactory = itemFactory;
        calendar = Calendar.getInstance();
    }

    /**
     * Returns the handler of the tree built in initialize(). The handler sends each SAX event only
     * to the listeners of the matching element path, so channel/title and channel/item/title reach
     * different listeners.
     */
    @Override
    public ContentHandler createContentHandler() {
        return rootElement.getContentHandler();
    }

    /**
     * Runs after the whole document has been read. It moves the first channel remote item whose
     * medium is "publisher" into the feed's single remote item slot.
     */
    @Override
    public void onParseFinished() {
        // The superclass step runs first, before the publisher adjustment below.
        super.onParseFinished();

        // Holds the items added by the channel-level podcast:remoteItem listener. A null or empty
        // list leaves everything unchanged.
        List<RemoteItem> publishers = getFeed().getRemoteItems();
        if (publishers != null && !publishers.isEmpty()) {
            RemoteItem publisher = null;
            for (RemoteItem i : publishers) {
                // The comparison is exact and case-sensitive, and a null medium never matches. The
                // loop stops at the first match, so a second publisher entry stays in the list.
                if ("publisher".equals(i.getMedium())) {
                    publisher = i;
                    break;
                }
            }
            // The early return ends only this method, because the superclass step has already run.
            if (publisher == null) {
                return; // nothing to do
            }

            // Example: the list holds A with medium "podcast" and B with medium "publisher", and
            // no podcast:publisher was seen. Then the slot gets B and the list keeps only A.
            if (getFeed().getRemoteItem() == null) {
                getFeed().setRemoteItem(publisher);
                publishers.remove(publisher);
            } else if (getFeed().getRemoteItem().equals(publisher)) {
                // If the slot already holds an equal item, for instance one set by the
                // podcast:publisher listener, the copy is dropped from the list. If the slot holds
                // a different item, both the slot and the list are left as they are.
                publishers.remove(publisher);
            }
        }
    }

    public Feed getFeed() {
        return feed;
    }

    public boolean isRssStarted() {
        return rssStarted;
    }

    /**
     * Resets the guid set and rssStarted before the superclass parses the stream. feed, calendar
     * and the current* fields are not reset, so a second parse on the same instance adds to the
     * same Feed.
     */
    @Override
    public void parse(InputStream inputStream)
            throws IOException, ParserConfigurationException, SAXException {
        seenGuids = new HashSet<String>();
        rssStarted = false;
        super.parse(inputStream);
    }

    /**
     * Tries the patterns in DATE_PATTERNS order and returns the first successful parse. If none
     * parses, it falls back to parseNaturalDate, and a null input gives null. Example: an RFC 822
     * string without a zone name fails the first pattern, which needs the zone, and matches the
     * third. An ISO string with 'T' and a numeric offset but no fraction fails the earlier
     * patterns and matches the sixth.
     */
    public final Date parseDate(String dateString) {
        if (dateString == null) return null;
        for (DateFormat format : dateFormats) {
            try {
                // DateFormat.parse(String) needs only the start of the text to match, so any text
                // after a matched date is ignored.
                return format.parse(dateString);
            } catch (ParseException pe) {
                // ignore
            }
        }

        return parseNaturalDate(dateString);
    }

    /**
     * Hands the text to a new MetadataParser and returns the first date of its first entry. It
     * returns null when there are no entries or that entry has no dates.
     */
    public final Date parseNaturalDate(String dateString) {
        MetadataParser np = new MetadataParser();
        List<MetadataEntry> entries = np.parse(dateString);
        if (entries == null || entries.isEmpty()) return null;
        MetadataEntry metadataEntry = entries.get(0);
        List<Date> dates = metadataEntry.getDates();
        if (dates == null || dates.isEmpty()) return null;
        return dates.get(0);
    }

    /**
     * Builds the element-path tree and attaches every listener before any parsing happens.
     * Registration order does not matter; what matters is the order of the document's start and
     * end events.
     */
    @Override
    public void initialize() {
        // The root is matched as the un-namespaced name "rss". If the document's root is any other
        // element, no listener here fires and rssStarted stays false.
        rootElement = new RootElement("rss");
        rootElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                rssStarted = true;
            }
        });
        // Every listener in this class hangs below rss/channel; nothing else under the root is
        // handled.
        Element channel = rootElement.getChild("channel");
        Element title = channel.getChild("title");
        Element link = channel.getChild("link");
        Element description = channel.getChild("description");
        Element pubDate = channel.getChild("pubDate");
        Element language = channel.getChild("language");
        Element generator = channel.getChild("generator");
        Element copyright = channel.getChild("copyright");
        Element managingEditor = channel.getChild("managingEditor");
        Element category = channel.getChild("category");
        // Element names are matched case-sensitively, so only a tag written exactly as "ttl" is
        // handled.
        Element ttl = channel.getChild("ttl");
        // iTunes elements are matched by namespace URI plus local name, so the prefix the feed
        // uses does not matter.
        Element itunesOwner = channel.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "owner");
        Element itunesAuthor = channel.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "author");
        Element itunesImage = channel.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "image");
        Element itunesType = channel.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "type");
        Element itunesCategory = channel.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "category");
        Element itunesNewFeedUrl = channel.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "new-feed-url");
        Element itunesTitle = channel.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "title");
        // Only a name nested inside itunes:owner reaches the owner listener.
        Element itunesOwnerName = itunesOwner.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "name");

        // The Atom link is used only to read the next-page URL.
        Element atomLink = channel.getChild("http://www.w3.org/2005/Atom", "link");

        // The locals below, such as imageUrl and imageWidth, hide the fields of the same names.
        // This is why the listeners assign through PodcastFeedParser.this.
        Element image = channel.getChild("image");
        Element imageHeight = image.getChild("height");
        Element imageWidth = image.getChild("width");
        Element imageUrl = image.getChild("url");
        Element imageTitle = image.getChild("title");
        Element imageLink = image.getChild("link");

        // The same channel-level podcast tags are registered under both namespace URIs, each with
        // its own Element objects, so a feed may declare either one.
        setupPodcastChannelElements(channel, "https://podcastindex.org/namespace/1.0");
        setupPodcastChannelElements(channel, "https://github.com/Podcastindex-org/podcast-namespace/blob/main/docs/1.0.md");

        // item-specific parsing
        Element item = channel.getChild("item");

        // item parsing is complicated, and done in another method
        setupItemElements(item);

        // also parse podcast index bits from within an item
        setupPodcastItemElements(item, "https://podcastindex.org/namespace/1.0");
        // Item-level podcast tags are also registered under both URIs. Both sets write into the
        // same currentItem.
        setupPodcastItemElements(item, "https://github.com/Podcastindex-org/podcast-namespace/blob/main/docs/1.0.md");

        // Acts only when both rel and href are present and rel is exactly "next", compared
        // case-sensitively. Any other rel, such as "self", is ignored.
        atomLink.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                if (attributes.getValue("rel") == null ||
                        attributes.getValue("href") == null) {
                    return;
                }
                String url = attributes.getValue("href");
                String rel = attributes.getValue("rel");
                if (rel.equals("next")) {
                    getFeed().setNextPageUrl(url);
                }
            }
        });

        // Item start fires before any child event, so a fresh currentItem exists when child
        // listeners write into it. Each <item> gets a new object from the factory, or a
        // DefaultFeedItem when there is no factory.
        item.setStartElementListener(new StartElementListener() {
                                         public void start(Attributes attrs) {
                                             if (itemFactory != null) {
                                                 currentItem = itemFactory.loadItem(FeedItemLoader.FetchMode.NORMAL);
                                             } else {
                                                 currentItem = new DefaultFeedItem();
                                             }
                                         }
                                     }
        );

        // Stores the href attribute as the artwork URL; a missing href stores null.
        itunesImage.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                getFeed().setArtworkUrl(attrs.getValue("href"));
            }
        });

        // Checks run in this order: enclosure present, guid found or derived, guid not yet seen,
        // media URL not empty. Only an item that passes all four is dated if needed, added, and
        // recorded.
        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // currentItem is cleared at once, so any item-level event outside an <item> finds
                // no item.
                FeedItem item = currentItem;
                currentItem = null;

                // An item without an enclosure is dropped, and its guid is not recorded.
                MediaFile file = item.getEnclosure();
                if (file == null) {
                    Log.e("RBAKitchenSink", "Will skip episode with missing enclosure");
                } else {
                    // The guid text is stored through setGuid and read back through
                    // getTranscript, and it is the key used for duplicate detection. Without a
                    // <guid>, the enclosure URL takes that role.
                    if(TextUtils.isEmpty(item.getTranscript()) &&
                            !TextUtils.isEmpty(file.getUrl())) {
                        item.setGuid(file.getUrl());
                    }

                    // Reached when there is neither a guid nor an enclosure URL. The item is
                    // dropped.
                    if (TextUtils.isEmpty(item.getTranscript())) {
                        Log.e("RBAKitchenSink", "Fatal Parsing Error, couldn't determine/find guid!");
                        return;
                    }

                    // Example: two items both carrying guid "a" give one added item; the second is
                    // logged and skipped.
                    if (seenGuids.contains(item.getTranscript())) {
                        Log.e("RBAKitchenSink", "Will skip episode with duplicate guid: " + item.getTranscript());
                    } else if (TextUtils.isEmpty(file.getUrl())) {
                        Log.e("RBAKitchenSink", "Fatal Parsing Error, couldn't determine/find a media url!");
                    } else {
                        // Example: three accepted undated items get T, T minus 24 hours and T
                        // minus 48 hours, where T is the construction time. Dated items do not
                        // move the calendar.
                        if (item.getPublishDate() == null) {
                            item.setPublishDate(calendar.getTime());
                            // each undated episode gets a date 24 hours before the previous one
                            calendar.add(Calendar.HOUR, -24);

                        }
                        // The item is added, then its guid is recorded, then onItemParsed() is
                        // called, once for each accepted item.
                        getFeed().addFeedItem(item);
                        seenGuids.add(item.getTranscript());
                        onItemParsed();
                    }
                }
            }
        });

        // Keeps the raw text; the image end listener reads it.
        imageLink.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                PodcastFeedParser.this.imageLink = body;
            }
        });
        imageTitle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                PodcastFeedParser.this.imageTitle = body;
            }
        });
        imageUrl.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                PodcastFeedParser.this.imageUrl = body;
            }
        });
        // Combines whatever the five fields hold at that moment. A child missing from this <image>
        // leaves its field at its earlier value: null or 0 at first.
        image.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                Image img = new Image(PodcastFeedParser.this.imageUrl, PodcastFeedParser.this.imageTitle,
                        PodcastFeedParser.this.imageLink, PodcastFeedParser.this.imageWidth,
                        PodcastFeedParser.this.imageHeight);
                getFeed().setImage(img);
            }
        });
        // The width text goes to Integer.parseInt unchanged, so it must be a plain decimal
        // integer.
        imageWidth.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                PodcastFeedParser.this.imageWidth = Integer.parseInt(body);
            }
        });
        imageHeight.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                PodcastFeedParser.this.imageHeight = Integer.parseInt(body);
            }
        });
        // The ttl text is stored as a string and is not parsed as a number.
        ttl.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                getFeed().setTtl(body);
            }
        });
        // <category> always overwrites. itunes:category fills the category only while it is empty.
        // So a <category> after an itunes:category replaces it, and one before it is kept.
        category.setEndTextElementListener(body -> getFeed().setCategory(body));
        // Reads the text attribute of the itunes:category directly under channel. A nested
        // itunes:category has a deeper path and does not reach this listener.
        itunesCategory.setStartElementListener(attrs -> {
            if (attrs.getValue("text") != null && TextUtils.isEmpty(getFeed().getCategory())) {
                getFeed().setCategory(attrs.getValue("text"));
            }
        });
        // The URL is trimmed, and a blank body leaves any earlier new-feed URL in place.
        itunesNewFeedUrl.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                body = body.trim();
                if (!body.isEmpty()) {
                    getFeed().setNewFeedUrl(body);
                }
            }
        });
        managingEditor.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                getFeed().setManagingEditor(body);
            }
        });
        // An empty name is ignored, so it does not clear an owner set earlier.
        itunesOwnerName.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    getFeed().setOwner(body);
                }
            }
        });
        // An empty author is ignored in the same way.
        itunesAuthor.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    getFeed().setAuthor(body);
                }
            }
        });
        copyright.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                getFeed().setCopyright(body);
            }
        });
        // Stores the language text unchanged.
        language.setEndTextElementListener(body -> getFeed().setLanguage(body));
        generator.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                getFeed().setGenerator(body);
            }
        });
        // The text is trimmed before parseDate. If it cannot be parsed, null is stored, replacing
        // any earlier date.
        pubDate.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                getFeed().setPublishDate(parseDate(body.trim()));
            }
        });
        description.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                getFeed().setDescription(body);
            }
        });
        link.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                getFeed().setLink(body);
            }
        });
        // Goes through setFeedTitle, so a blank <title/> does not erase an existing title.
        title.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setFeedTitle(body);
            }
        });
        // Because of the emptiness check, an itunes:title before <title> is later overwritten by
        // <title>, while one after a non-blank <title> is ignored.
        itunesTitle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // only call this if another title is not already set
                if (TextUtils.isEmpty(getFeed().getTitle())) {
                    setFeedTitle(body);
                }
            }
        });
        // Stores the itunes:type text unchanged.
        itunesType.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                getFeed().setPodcastType(body);
            }
        });
    }

    /**
     * Ignores null, trims, and sets the title only when something remains. For example, "  My Show
     * " becomes "My Show", and "   " leaves the current title unchanged.
     */
    public final void setFeedTitle(String body) {
        if (body == null) return;
        body = body.trim();
        if (!body.isEmpty()) {
            getFeed().setTitle(body);
        }
    }

    /**
     * Registers podcast-namespace tags on one item-like element, <item> or podcast:liveItem, for
     * one namespace URI. Every listener writes into currentItem. Tags with nested parts hold their
     * partial state in the shared current* fields between start and end.
     */
    public final void setupPodcastItemElements(Element item, String namespace) {
        // podcast:transcript
        Element transcript = item.getChild(namespace, "transcript");
        transcript.setStartElementListener(new StartElementListener() {
            // Transcript types are ranked srt 5, json 4, xml 3, vtt 2, html 1 and unsupported 0.
            // Only live items use this ranking, to keep a better transcript.
            private static final int PRIORITY_UNSUPPORTED = 0;
            private static final int PRIORITY_TEXT_HTML = 1;
            private static final int PRIORITY_TEXT_VTT = 2;
            private static final int PRIORITY_APPLICATION_JSON = 4;
            private static final int PRIORITY_APPLICATION_SRT = 5;
            private static final int PRIORITY_APPLICATION_XML = 3;

            // Expects text already normalized by normalizeTranscriptType, because the cases are
            // exact lowercase strings. null ranks as unsupported.
            public final int getTranscriptPriority(String t) {
                if (t == null) {
                    return PRIORITY_UNSUPPORTED;
                }

                switch (t) {
                    case "text/html":
                        return PRIORITY_TEXT_HTML;
                    case "text/vtt":
                        return PRIORITY_TEXT_VTT;
                    case "application/json":
                        return PRIORITY_APPLICATION_JSON;
                    case "application/srt":
                    case "text/srt":
                    case "application/x-subrip":
                        return PRIORITY_APPLICATION_SRT;
                    case "application/xml":
                        return PRIORITY_APPLICATION_XML;
                    default:
                        return PRIORITY_UNSUPPORTED;
                }
            }

            // Lowercases and trims, then returns the text when it is a ranked type. Example: "
            // Text/VTT " becomes "text/vtt".
            public final String normalizeTranscriptType(String t) {
                if (t == null) return null;
                t = t.toLowerCase(Locale.ROOT).trim();
                if (getTranscriptPriority(t) != PRIORITY_UNSUPPORTED) {
                    return t;
                }

                // Any other subtype ending in "/srt" is mapped to the ranked "application/srt".
                if (t.endsWith("/srt")) {
                    return "application/srt";
                }

                // Any other type gives null. For a non-live item the start listener still stores
                // that null type together with the url.
                Log.e("RBAKitchenSink", "Unsupported transcript type: " + t);
                return null;
            }

            // Example for a live item that already has application/json (4): text/html (1) is
            // ignored; application/srt (5) replaces it; another json (4) also replaces it, because
            // the test is a strict less-than.
            public void start(Attributes attrs) {
                // parse transcript types at different priorities
                String type = normalizeTranscriptType(attrs.getValue("type"));
                // The ranking of the incoming type is compared with the ranking of the value
                // returned by getTranscriptType(). For non-live items there is no check, so each
                // <podcast:transcript> overwrites the previous one and the last one wins.
                if (currentItem.isLive()
                        && getTranscriptPriority(type) < getTranscriptPriority(currentItem.getTranscriptType())) {
                    // live items keep an already set transcript of higher priority
                    return;
                }
                // The url attribute is stored as it is, even when it is absent.
                currentItem.setTranscriptUrl(attrs.getValue("url"));
                currentItem.setTranscriptType(type);
            }
        });

        // podcast:location
        Element location = item.getChild(namespace, "location");
        // Creates the location with a null name from the osm and geo attributes; the end listener
        // supplies the name.
        location.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                currentItem.setLocation(new PodcastLocation(null,
                        attrs.getValue("osm"),
                        attrs.getValue("geo")));
            }
        });
        // Rebuilds the location with the body text as its name. It acts only if start has set a
        // location.
        location.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                PodcastLocation location = currentItem.getLocation();
                if (location != null) {
                    location = new PodcastLocation(body, location.getOsm(),
                            location.getGeo());
                    currentItem.setLocation(location);
                }
            }
        });

        // podcast:socialInteract
        Element socialInteract = item.getChild(namespace, "socialInteract");
        // parseSocialInteract returns null unless protocol and uri are both present, and then
        // nothing is added.
        socialInteract.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                PodcastSocialInteract si = parseSocialInteract(attrs);
                if (si != null) {
                    currentItem.addSocialInteract(si);
                }
            }
        });

        // podcast:txt
        Element txt = item.getChild(namespace, "txt");
        // Remembers only the purpose; the text is added on end.
        txt.setStartElementListener(new StartElementListener() {
                                        public void start(Attributes attrs) {
                                            currentText = new PodcastText(null, attrs.getValue("purpose"));
                                        }
                                    }
        );
        // Adds a new PodcastText that joins the body with the remembered purpose, then clears the
        // pending state so that a stray end event adds nothing.
        txt.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (currentText != null) {
                    currentItem.addTextItem(new PodcastText(body, currentText.getPurpose()));
                    currentText = null;
                }
            }
        });

        // podcast:person
        final Element person = item.getChild(namespace, "person");
        // Records role, group, href and img. The name comes from the element text on end.
        person.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                currentPerson = new PodcastPerson(null,
                        attrs.getValue("role"),
                        attrs.getValue("group"),
                        attrs.getValue("href"),
                        attrs.getValue("img"));
            }
        });
        // Builds the finished person with the body as its name and adds it as a contributor of the
        // current item.
        person.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (currentPerson != null) {
                    PodcastPerson person = new PodcastPerson(body,
                            currentPerson.getRole(),
                            currentPerson.getGroup(),
                            currentPerson.getUrl(),
                            currentPerson.getImageUrl());
                    currentItem.addContributor(person);
                    currentPerson = null;
                }
            }
        });
        // podcast:license
        Element license = item.getChild(namespace, "license");
        // Stores the url attribute even when it is absent.
        license.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentItem.setLicenseUrl(attributes.getValue("url"));
            }
        });
        // Only non-empty text sets the license name, so an empty element keeps any earlier name.
        license.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    currentItem.setLicenseName(body);
                }
            }
        });
        // podcast:season
        Element season = item.getChild(namespace, "season");
        // The name attribute becomes the season title and may be null.
        season.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentItem.setSeasonTitle(attributes.getValue("name"));
            }
        });
        // podcast:season sets the number unconditionally, while itunes:season only fills an empty
        // number, so podcast:season wins in either order. Example: "2" gives 2.0. A value such as
        // "two" is logged, and the earlier number stays.
        season.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    try {
                        currentItem.setSeasonNumber(Double.parseDouble(body));
                    } catch (Throwable t) {
                        Log.e("RBAKitchenSink", "Can't parse season number: " + body, t);
                    }
                }
            }
        });

        // podcast:episode
        Element episode = item.getChild(namespace, "episode");
        // The display attribute becomes the episode title and may be null.
        episode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentItem.setSeasonEpisodeTitle(attributes.getValue("display"));
            }
        });
        // Follows the same precedence as season: this value overrides itunes:episode. Example:
        // "12" gives 12.0.
        episode.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    try {
                        currentItem.setSeasonEpisodeNumber(Double.parseDouble(body));
                    } catch (Throwable t) {
                        Log.e("RBAKitchenSink", "Can't parse season episode number: " + body, t);
                    }
                }
            }
        });

        // podcast:chapters
        Element chapters = item.getChild(namespace, "chapters");
        // Stores the url and type attributes unchanged.
        chapters.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                currentItem.setChaptersUrl(attrs.getValue("url"));
                currentItem.setChaptersType(attrs.getValue("type"));
            }
        });

        // podcast:soundbite
        Element soundbite = item.getChild(namespace, "soundbite");
        // Reads startTime and duration in seconds. A missing attribute makes parseDouble throw,
        // which is caught below. In that case no soundbite is created, and the end listener adds
        // nothing.
        soundbite.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                double start, duration;
                try {
                    start = Double.parseDouble(attrs.getValue("startTime"));
                    duration = Double.parseDouble(attrs.getValue("duration"));
                } catch (Throwable t) {
                    Log.e("RBAKitchenSink", "Can't parse soundbite", t);
                    return;
                }

                // Seconds become milliseconds, and the cast truncates. Example: startTime "12.5"
                // and duration "30" give 12500 and 30000.
                currentSoundbite = new Soundbite((long) (start * 1000d),
                        (long) (duration * 1000d), null);
            }
        });
        // The body text becomes the title. The soundbite is added and the pending state cleared.
        soundbite.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (currentSoundbite != null) {
                    currentSoundbite.setTitle(body);
                    currentItem.addSoundbite(currentSoundbite);
                    currentSoundbite = null;
                }
            }
        });

        // podcast:value
        Element value = item.getChild(namespace, "value");
        // With no type attribute, currentValue is set to null, so this value's recipients and time
        // splits are dropped. The suggested amount is kept as its raw string.
        value.setStartElementListener(new StartElementListener() {
                                          @Override
                                          public void start(Attributes attributes) {
                                              String type = attributes.getValue("type");
                                              String method = attributes.getValue("method");
                                              if (type == null) {
                                                  currentValue = null;
                                              } else {
                                                  currentValue = new PodcastValue(type, method,
                                                          attributes.getValue("suggested"),
                                                          0l, PodcastValue.InfoSourceType.FEED);
                                              }
                                          }
                                      }
        );
        // Attaches the value only if start created one.
        value.setEndElementListener(new EndElementListener() {
                                        @Override
                                        public void end() {
                                            if (currentValue != null) {
                                                currentItem.addPodcastValue(currentValue);
                                                currentValue = null;
                                            }
                                        }
                                    }
        );

        // podcast:valueRecipient
        value.getChild(namespace, "valueRecipient")
                .setStartElementListener(valueRecipientListener);

        // podcast:valueTimeSplit
        Element valueTimeSplit = value.getChild(namespace, "valueTimeSplit");
        // Clears any earlier split first, so a split whose attributes are bad leaves nothing for
        // its children to attach to.
        valueTimeSplit.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentValueTimeSplit = null;
                String ts = attributes.getValue("startTime");
                String td = attributes.getValue("duration");
                // Both startTime and duration are required; without either one, the whole split is
                // skipped.
                if (TextUtils.isEmpty(ts) || TextUtils.isEmpty(td)) {
                    Log.e("RBAKitchenSink", "Can't parse valueTimeSplit: missing startTime/duration");
                    return;
                }
                String rp = attributes.getValue("remotePercentage");
                String rst = attributes.getValue("remoteStartTime");
                try {
                    double startTime = Double.parseDouble(ts);
                    double duration = Double.parseDouble(td);
                    // Defaults apply when an optional attribute is absent: the remote percentage
                    // is 100 and the remote start time is 0.
                    double remotePercentage = 100d;
                    double remoteStartTime = 0d;
                    if (!TextUtils.isEmpty(rp)) {
                        remotePercentage = Double.parseDouble(rp);
                    }
                    if (!TextUtils.isEmpty(rst)) {
                        remoteStartTime = Double.parseDouble(rst);
                    }
                    // The constructor order is startTime, duration, remoteStartTime,
                    // remotePercentage. Example: startTime "60", duration "237" and no optional
                    // attributes give (60, 237, 0, 100).
                    currentValueTimeSplit = new ValueTimeSplit(startTime, duration,
                            remoteStartTime, remotePercentage);
                } catch (NumberFormatException nfe) {
                    Log.e("RBAKitchenSink", "Can't parse valueTimeSplit", nfe);
                }
            }
        });
        // The split is attached only when both it and its enclosing value exist. It is cleared
        // either way.
        valueTimeSplit.setEndElementListener(new EndElementListener() {
                                                 @Override
                                                 public void end() {
                                                     if (currentValueTimeSplit != null
                                                             && currentValue != null) {
                                                         currentValue.addValueTimeSplit(currentValueTimeSplit);
                                                     }

                                                     currentValueTimeSplit = null;
                                                 }
                                             }
        );

        // podcast:remoteItem (valueTimeSplit variant)
        valueTimeSplit.getChild(namespace, "remoteItem")
                .setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        if (currentValueTimeSplit == null) {
                            return;
                        }
                        // parseRemoteItem returns null without a feedGuid. In that case the split
                        // keeps no remote item.
                        RemoteItem ri = parseRemoteItem(attributes);
                        if (ri != null) {
                            currentValueTimeSplit.setRemoteItem(ri);
                        }
                    }
                });

        // podcast:valueRecipient (valueTimeSplit variant)
        valueTimeSplit.getChild(namespace, "valueRecipient")
                .setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        if (currentValueTimeSplit == null) {
                            return;
                        }
                        // A recipient missing type, address or split, or with a non-integer split,
                        // is dropped.
                        PodcastValueRecipient pvr = parseValueRecipient(attributes);
                        if (pvr != null) {
                            currentValueTimeSplit.addRecipient(pvr);
                        }
                    }
                });

        // podcast:alternateEnclosure
        Element alternateEnclosure = item.getChild(namespace, "alternateEnclosure");
        // A new enclosure is started for each element; each attribute below is copied only when it
        // passes its check.
        alternateEnclosure.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                currentAlternateEnclosure = new AlternateEnclosure();
                String type = attrs.getValue("type");
                String length = attrs.getValue("length");
                String bitrate = attrs.getValue("bitrate");
                String height = attrs.getValue("height");
                String lang = attrs.getValue("lang");
                String title = attrs.getValue("title");
                String rel = attrs.getValue("rel");
                String codecs = attrs.getValue("codecs");
                boolean isDefault = false;

                try {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; "yes",
                    // "1" or an absent attribute give false.
                    isDefault = Boolean.parseBoolean(attrs.getValue("default"));
                } catch (Exception e) {
                    // keep the default value
                }

                if (type != null)
                    type = type.trim();

                currentAlternateEnclosure.setType(type);

                // Only non-empty, all-digit text is parsed, so "1.5" or "-1" leaves the length,
                // bitrate or height unset.
                if (!TextUtils.isEmpty(length) && TextUtils.isDigitsOnly(length))
                    currentAlternateEnclosure.setLength(Long.parseLong(length));
                if (!TextUtils.isEmpty(bitrate) && TextUtils.isDigitsOnly(bitrate))
                    currentAlternateEnclosure.setBitrate(Long.parseLong(bitrate));
                if (!TextUtils.isEmpty(height) && TextUtils.isDigitsOnly(height))
                    currentAlternateEnclosure.setHeight(Integer.parseInt(height));

                if (!TextUtils.isEmpty(lang))
                    currentAlternateEnclosure.setLang(lang);

                if (!TextUtils.isEmpty(title))
                    currentAlternateEnclosure.setTitle(title);
                if (!TextUtils.isEmpty(rel))
                    currentAlternateEnclosure.setRel(rel);
                if (!TextUtils.isEmpty(codecs))
                    currentAlternateEnclosure.setCodecs(codecs);

                currentAlternateEnclosure.setDefault(isDefault);

            }
        });

        // The finished enclosure, with its sources, is added to the current item.
        alternateEnclosure.setEndElementListener(new EndElementListener() {
                                                     @Override
                                                     public void end() {
                                                         if (currentAlternateEnclosure != null) {
                                                             currentItem.addAlternateEnclosure(currentAlternateEnclosure);
                                                             currentAlternateEnclosure = null;
                                                         }
                                                     }
                                                 }
        );

        // podcast:source
        Element source = alternateEnclosure.getChild(namespace, "source");
        // Each source starts with its uri, which may be null. contentType is set only when
        // non-empty.
        source.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                currentSource = new PodcastSource();
                String uri = attrs.getValue("uri");
                String contentType = attrs.getValue("contentType");

                currentSource.setUri(uri);

                if (!TextUtils.isEmpty(contentType))
                    currentSource.setContentType(contentType);


            }
        });

        // The source is appended to the enclosing alternate enclosure's list only if both exist.
        source.setEndElementListener(new EndElementListener() {
                                         @Override
                                         public void end() {
                                             if (currentAlternateEnclosure != null &&
                                                     currentSource != null) {
                                                 currentAlternateEnclosure.getSources().add(currentSource);

                                                 currentSource = null;
                                             }
                                         }
                                     }
        );
    }

    /**
     * Registers the standard RSS, iTunes, Media RSS and content-module children on one item-like
     * element. It is called for <item> and for each podcast:liveItem namespace, so both kinds of
     * item fill the same fields of currentItem.
     */
    public final void setupItemElements(Element item) {
        Element itemTitle = item.getChild("title");
        // Goes through setItemTitle, so HTML is turned into text and blank titles are ignored.
        itemTitle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setItemTitle(body);
            }
        });

        Element itunesItemTitle = item.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "title");
        // The early return means an itunes:title after a non-blank <title> is ignored, while one
        // before it is later overwritten by <title>.
        itunesItemTitle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // only call this if another title is not already set
                if (!TextUtils.isEmpty(currentItem.getTitle())) {
                    return;
                }
                setItemTitle(body);
            }
        });

        Element itemLink = item.getChild("link");
        itemLink.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Stores the link text unchanged.
                currentItem.setLink(body);
            }
        });
        Element comments = item.getChild("comments");
        comments.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Stores the comments text unchanged.
                currentItem.setComments(body);
            }
        });
        Element itemPubDate = item.getChild("pubDate");
        // The date is stored even when it is null or later than now. The log line is written in
        // both of those cases.
        itemPubDate.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                Date date = parseDate(body.trim());
                currentItem.setPublishDate(date);
                if (date == null || date.getTime() > System.currentTimeMillis()) {
                    Log.e("RBAKitchenSink", "Episode date in the future: " +
                            currentItem.getPublishDate() + ", episode: " + currentItem.getTitle() +
                            ", podcast: " + getFeed().getTitle());
                }
            }
        });
        Element itemGuid = item.getChild("guid");
        itemGuid.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The body is stored untrimmed, so guids that differ only by whitespace count as
                // different keys in seenGuids.
                currentItem.setGuid(body);
            }
        });
        Element itemDescription = item.getChild("description");
        itemDescription.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Stores the description text unchanged.
                currentItem.setDescription(body);
            }
        });

        // Media RSS content acts only as a fallback source for the enclosure.
        Element mrsscontent = item.getChild("http://search.yahoo.com/mrss/", "content");
        mrsscontent.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // An enclosure set earlier, by <enclosure> or by an earlier media:content, is
                // kept.
                if (currentItem.getEnclosure() != null) {
                    // keep an enclosure that is already set
                    return;
                } else {

                    String mediaType = attributes.getValue("type");
                    if (mediaType != null)
                        mediaType = mediaType.trim();

                    // A missing type counts as audio. For example, "audio/mpeg" is accepted, while
                    // "video/mp4" is skipped and leaves the item without an enclosure.
                    if (mediaType == null || mediaType.contains("audio")) {

                        String mediaURL = attributes.getValue("url");
                        if (mediaURL != null)
                            mediaURL = mediaURL.trim();
                        long mediaSize;
                        String fileSize = attributes.getValue("fileSize");

                        // fileSize must be all digits, as for <enclosure>. Anything else gives a
                        // size of 0.
                        if (!TextUtils.isEmpty(fileSize) && TextUtils.isDigitsOnly(fileSize))
                            mediaSize = Long.parseLong(fileSize);
                        else
                            mediaSize = 0;

                        // The media URL may still be null here. The item end listener later
                        // rejects an item whose enclosure URL is empty.
                        MediaFile file = new MediaFile(mediaURL, mediaType, mediaSize);
                        currentItem.setMediaFile(file);
                    }
                }
            }
        });

        Element itemItunesSummary = item.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "summary");
        itemItunesSummary.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Stores the itunes:summary text unchanged.
                currentItem.setItunesSummary(body);
            }
        });

        // get duration
        Element itemItunesDuration = item.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "duration");
        itemItunesDuration.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // An empty duration leaves any earlier value in place.
                if (TextUtils.isEmpty(body)) {
                    return;
                }

                try {
                    // Any exception from parsing is caught and logged, and the item keeps its
                    // earlier duration.
                    currentItem.setItunesDurationMillis(durationParser.parseDuration(body.trim()) * 1000L);
                } catch (Exception e) {
                    Log.e("RBAKitchenSink", "Error parsing duration: " + body);
                }
            }
        });


        Element itemCategory = item.getChild("category");
        itemCategory.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Stores the item category text unchanged.
                currentItem.setCategory(body);
            }
        });

        Element itemEnclosure = item.getChild("enclosure");
        // A later <enclosure> normally replaces the earlier one. The condition below keeps the
        // earlier one only in two cases.
        itemEnclosure.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                String mediaType = attributes.getValue("type");
                String mediaURL = attributes.getValue("url");

                if (mediaType != null)
                    mediaType = mediaType.trim();

                if (mediaURL != null)
                    mediaURL = mediaURL.trim();

                MediaFile currentFile = currentItem.getEnclosure();
                String currentUrl = null;
                String currentMediaType = null;

                if (currentFile != null) {
                    currentUrl = currentFile.getUrl();
                    currentMediaType = currentFile.getMimeType();
                }
                // The earlier enclosure is kept only if its URL is non-empty and either the new
                // type mentions "youtube", in any case, or the new type is empty while the earlier
                // type is set. Example: media:content gave an audio/mpeg URL, then an <enclosure>
                // with no type comes; the audio URL is kept. With type audio/mpeg, the new one
                // replaces it.
                if (!TextUtils.isEmpty(currentUrl) && ((mediaType != null) && mediaType.toLowerCase().contains(
                        "youtube")
                        || (TextUtils.isEmpty(mediaType) && !TextUtils.isEmpty(currentMediaType)))) {
                    //skip as currentfile showing either youtube type, or empty file type
                    //with a valid mime type set already
                } else {
                    long mediaSize;
                    String mediaLength = attributes.getValue("length");
                    // Example: a length of "12345" gives 12345, while "1.2e6" or an empty value
                    // gives 0.
                    if (!TextUtils.isEmpty(mediaLength) && TextUtils.isDigitsOnly(mediaLength))
                        mediaSize = Long.parseLong(mediaLength);
                    else
                        mediaSize = 0;

                    MediaFile file = new MediaFile(mediaURL, mediaType, mediaSize);
                    currentItem.setMediaFile(file);
                }

            }
        });

        Element contentEncoded = item.getChild("http://purl.org/rss/1.0/modules/content/", "encoded");
        contentEncoded.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // The encoded content is stored as raw text, with no HTML conversion.
                currentItem.setContentEncoded(body);
            }
        });

        Element itemItunesImage = item.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "image");
        itemItunesImage.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                // Only a present href is stored, so an itunes:image without one keeps the earlier
                // image.
                if (attrs.getValue("href") != null) {
                    currentItem.setItunesImage(attrs.getValue("href"));
                }
            }
        });

        Element itemItunesSubtitle = item.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "subtitle");
        itemItunesSubtitle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    // An empty subtitle is ignored.
                    currentItem.setItunesSubTitle(body);
                }

            }
        });
        Element itemItunesSeason = item.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "season");
        itemItunesSeason.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // This season value is applied only while getSeasonNumber() is still null.
                if (currentItem.getSeasonNumber() == null) {
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            // Example: "3" gives 3.0, while text such as "S3" throws and is
                            // logged, leaving the number null.
                            currentItem.setSeasonNumber(Double.parseDouble(body));
                        } catch (Throwable t) {
                            Log.e("RBAKitchenSink", "Can't parse season number: " + body, t);
                        }
                    }
                }
            }
        });
        Element itemItunesEpisode = item.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "episode");
        itemItunesEpisode.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // This episode value is applied only while getSeasonEpisodeNumber() is still null.
                if (currentItem.getSeasonEpisodeNumber() == null) {
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            // Same handling as the season: "7" gives 7.0, and non-numeric text is
                            // logged.
                            currentItem.setSeasonEpisodeNumber(Double.parseDouble(body));
                        } catch (Throwable t) {
                            Log.e("RBAKitchenSink", "Can't parse season episode number: " + body, t);
                        }
                    }
                }
            }
        });
        Element itunesEpisodeType = item.getChild("http://www.itunes.com/dtds/podcast-1.0.dtd", "episodeType");
        itunesEpisodeType.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    // An empty episodeType is ignored.
                    currentItem.setEpisodeType(body);
                }

            }
        });
    }

    /**
     * Registers channel-level podcast tags for one namespace URI: metadata, value, podroll,
     * publisher, remoteItem and liveItem. For each podcast:liveItem it also registers the item
     * listeners from setupItemElements and setupPodcastItemElements.
     */
    public final void setupPodcastChannelElements(Element channel, String podcastNamespace) {
        // podcast:guid
        Element guid = channel.getChild(podcastNamespace, "guid");
        guid.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Stores the podcast:guid text unchanged.
                getFeed().setGuid(body);
            }
        });

        // podcast:funding
        Element funding = channel.getChild(podcastNamespace, "funding");
        funding.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                // The funding url attribute is passed to setBaseUrl, and the element's text
                // becomes the funding text.
                getFeed().setBaseUrl(attrs.getValue("url"));
            }
        });
        funding.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                getFeed().setFundingText(body);
            }
        });

        // podcast:location
        Element location = channel.getChild(podcastNamespace, "location");
        location.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                // Works like the item location: the name is filled in from the text on end.
                getFeed().setLocation(new PodcastLocation(null,
                        attrs.getValue("osm"),
                        attrs.getValue("geo")));
            }
        });
        location.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                PodcastLocation location = getFeed().getLocation();
                if (location != null) {
                    location = new PodcastLocation(body, location.getOsm(),
                            location.getGeo());
                    getFeed().setLocation(location);
                }
            }
        });

        // podcast:socialInteract
        Element sinteract = channel.getChild(podcastNamespace, "socialInteract");
        sinteract.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                // The channel's social interactions go through the same required-field check as
                // those of items.
                PodcastSocialInteract si = parseSocialInteract(attrs);
                if (si != null) {
                    getFeed().addSocialInteract(si);
                }
            }
        });

        // podcast:txt
        Element txt = channel.getChild(podcastNamespace, "txt");
        txt.setStartElementListener(new StartElementListener() {
                                        public void start(Attributes attrs) {
                                            // Shares currentText with the item listeners; channel
                                            // txt and item txt elements do not nest in each other.
                                            currentText = new PodcastText(null, attrs.getValue("purpose"));
                                        }
                                    }
        );
        txt.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (currentText != null) {
                    getFeed().addTextItem(new PodcastText(body, currentText.getPurpose()));
                    currentText = null;
                }
            }
        });

        // podcast:person
        final Element person = channel.getChild(podcastNamespace, "person");
        person.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                // Shares currentPerson with the item listeners. The end listener adds the person
                // as a contributor to the feed.
                currentPerson = new PodcastPerson(null,
                        attrs.getValue("role"),
                        attrs.getValue("group"),
                        attrs.getValue("href"),
                        attrs.getValue("img"));
            }
        });
        person.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (currentPerson != null) {
                    PodcastPerson person = new PodcastPerson(body,
                            currentPerson.getRole(),
                            currentPerson.getGroup(),
                            currentPerson.getUrl(),
                            currentPerson.getImageUrl());
                    getFeed().addContributor(person);
                    currentPerson = null;
                }
            }
        });
        // podcast:license
        Element license = channel.getChild(podcastNamespace, "license");
        license.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The license url attribute goes to setLicense, and non-empty text goes to
                // setAttribution.
                getFeed().setLicense(attributes.getValue("url"));
            }
        });
        license.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body)) {
                    getFeed().setAttribution(body);
                }
            }
        });

        // podcast:value
        Element value = channel.getChild(podcastNamespace, "value");
        // This is the path channel/value/valueRecipient; recipients inside items are registered
        // under item/value.
        Element valueRecipient = value.getChild(podcastNamespace, "valueRecipient");
        value.setStartElementListener(new StartElementListener() {
                                          @Override
                                          public void start(Attributes attributes) {
                                              String type = attributes.getValue("type");
                                              String method = attributes.getValue("method");

                                              // An empty type ends the listener without creating a
                                              // value, so its recipients are ignored because
                                              // currentValue is null.
                                              if (TextUtils.isEmpty(type)) {
                                                  return;
                                              }
                                              currentValue = new PodcastValue(type, method,
                                                      attributes.getValue("suggested"),
                                                      0l, PodcastValue.InfoSourceType.FEED);
                                          }
                                      }
        );
        // Adds the finished value to the feed and clears it.
        value.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                if (currentValue != null) {
                    getFeed().addPodcastValue(currentValue);
                    currentValue = null;
                }
            }
        });

        // Uses the same listener object as the item-level recipients; it adds only while
        // currentValue is set.
        valueRecipient.setStartElementListener(valueRecipientListener);

        // podcast:podroll
        Element podroll = channel.getChild(podcastNamespace, "podroll");
        // Each valid remoteItem inside podcast:podroll is appended to remoteItems.
        podroll.getChild(podcastNamespace, "remoteItem")
                .setStartElementListener(podrollItemListener);

        podroll.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // A podroll with no valid remote items sets no Podroll.
                if (remoteItems != null && !remoteItems.isEmpty()) {
                    getFeed().setPodroll(new Podroll(remoteItems));
                    remoteItems = null;
                }
            }
        });

        // podcast:publisher
        Element publisher = channel.getChild(podcastNamespace, "publisher");
        // A valid remoteItem inside podcast:publisher fills the feed's single remote item slot;
        // onParseFinished() later compares against it.
        publisher.getChild(podcastNamespace, "remoteItem").setStartElementListener(publisherItemListener);

        // podcast:remoteItem
        channel.getChild(podcastNamespace, "remoteItem").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Items without a feedGuid are skipped; the others are listed on the feed and may
                // be promoted in onParseFinished().
                RemoteItem ri = parseRemoteItem(attributes);
                if (ri != null) {
                    getFeed().addRemoteItem(ri);
                }
            }
        });

        // podcast:liveItem
        final Element liveItem = channel.getChild(podcastNamespace, "liveItem");
        // Creates the live item, reads status, start and end from attributes, and makes it
        // currentItem. From then on, the shared item listeners write into it.
        liveItem.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                LiveFeedItem item;
                if (itemFactory != null) {
                    // The cast requires the factory to return a LiveFeedItem in LIVE mode.
                    item = (LiveFeedItem) itemFactory.loadItem(FeedItemLoader.FetchMode.LIVE);
                } else {
                    item = new DefaultLiveFeedItem();
                }

                LiveFeedItem.LiveStatus status = parseLiveStatus(attributes.getValue("status"));
                item.setStatus(status);
                // A missing start or end attribute gives null, because parseDate returns null for
                // null.
                Date start = parseDate(attributes.getValue("start"));
                item.setStartTime(start);
                Date end = parseDate(attributes.getValue("end"));
                item.setEndTime(end);

                currentItem = item;
            }
        });
        liveItem.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Guards against an end event with no live item in progress, for example when a
                // nested <item> has already cleared currentItem.
                if (currentItem instanceof LiveFeedItem == false) {
                    Log.e("RBAKitchenSink", "Parsing Error: live item is missing");
                    return;
                }

                LiveFeedItem item = (LiveFeedItem) currentItem;
                currentItem = null;

                MediaFile file = item.getEnclosure();
                // Same guid fallback as for regular items, but guarded for a null enclosure,
                // because live items may have none.
                if(TextUtils.isEmpty(item.getTranscript()) &&
                        file != null && !TextUtils.isEmpty(file.getUrl())) {
                    item.setGuid(file.getUrl());
                }

                if (TextUtils.isEmpty(item.getTranscript())) {
                    Log.e("RBAKitchenSink", "Fatal Parsing Error, couldn't determine/find guid!");
                    return;
                }

                // Unlike regular items, a media URL is required only when the status is LIVE; a
                // pending or ended item without media is still added. Live items also get no
                // default publish date.
                if (seenGuids.contains(item.getTranscript())) {
                    Log.e("RBAKitchenSink", "Will skip episode with duplicate guid: " + item.getTranscript());
                } else if ((item.getStatus() == LiveFeedItem.LiveStatus.LIVE) &&
                        (file == null || TextUtils.isEmpty(file.getUrl()))) {
                    Log.e("RBAKitchenSink", "Fatal Parsing Error, couldn't determine/find a media url!");
                } else {
                    // The item is added to the feed's live items, its guid is recorded, and
                    // onItemParsed() is called.
                    getFeed().addLiveFeedItem(item);
                    seenGuids.add(item.getTranscript());
                    onItemParsed();

                }
            }
        });
        // podcast:liveItem/podcast:contentLink
        Element contentLink = liveItem.getChild(podcastNamespace, "contentLink");
        // A contentLink without href is ignored, and its text then has nowhere to go.
        contentLink.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String href = attributes.getValue("href");
                if (TextUtils.isEmpty(href)) {
                    return;
                }
                currentContentLink = new ContentLink(href, null);
            }
        });
        // The body becomes the link text, and the link is attached to the current live item.
        contentLink.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (currentContentLink != null) {
                    currentContentLink.setText(body);
                    ((LiveFeedItem) currentItem).setContentLink(currentContentLink);
                    currentContentLink = null;
                }
            }
        });

        //podcast:liveItem/podcast:chat
        liveItem.getChild(podcastNamespace, "chat").setStartElementListener(
                new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Needs a live item in progress; otherwise it only logs.
                        if (currentItem instanceof LiveFeedItem == false) {
                            Log.e("RBAKitchenSink", "Parsing Error: live item is missing for podcast:chat");
                            return;
                        }

                        // The embedUrl attribute becomes the chat URL; a missing or empty value is
                        // ignored.
                        String uri = attributes.getValue("embedUrl");
                        if (TextUtils.isEmpty(uri)) {
                            return;
                        }

                        ((LiveFeedItem) currentItem).setChatUrl(uri);
                    }
                });

        //podcast:liveItem/podcast:liveValue
        liveItem.getChild(podcastNamespace, "liveValue").setStartElementListener(
                new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Needs a live item in progress; otherwise it only logs.
                        if (currentItem instanceof LiveFeedItem == false) {
                            Log.e("RBAKitchenSink", "Parsing Error: live item is missing for podcast:liveValue");
                            return;
                        }

                        // Requires a uri; the protocol is passed as it is and may be null.
                        String uri = attributes.getValue("uri");
                        if (TextUtils.isEmpty(uri)) {
                            return;
                        }

                        ((LiveFeedItem) currentItem).setLiveValue(new PodcastLiveValue(uri, attributes.getValue("protocol")));

                    }
                });

        // podcast:liveItem also parses the regular item tags and podcast:transcript, podcast:location, podcast:txt etc
        setupItemElements(liveItem);
        // Gives podcast:liveItem its own copies of the item-level podcast listeners for this
        // namespace.
        setupPodcastItemElements(liveItem, podcastNamespace);
    }

    /**
     * Trims and lowercases before matching. Example: " Live " gives LIVE. Any other word, or null,
     * gives null.
     */
    public final LiveFeedItem.LiveStatus parseLiveStatus(String status) {
        if (status == null) return null;
        status = status.trim().toLowerCase(Locale.ROOT);
        switch (status) {
            case "pending":
                return LiveFeedItem.LiveStatus.PENDING;
            case "live":
                return LiveFeedItem.LiveStatus.LIVE;
            case "ended":
                return LiveFeedItem.LiveStatus.ENDED;
        }

        return null;
    }

    /**
     * Shared by channel-level and item-level podcast:value. It adds a recipient only while a value
     * is in progress, and only when parseValueRecipient accepts it.
     */
    public final StartElementListener valueRecipientListener = new StartElementListener() {
        @Override
        public void start(Attributes attributes) {
            if (currentValue != null) {
                PodcastValueRecipient pvr = parseValueRecipient(attributes);
                if (pvr != null) {
                    currentValue.addRecipient(pvr);
                }
            }
        }
    };

    /**
     * The list is created on first use. Invalid entries do not create an entry in it.
     */
    public final StartElementListener podrollItemListener = new StartElementListener() {
        @Override
        public void start(Attributes attributes) {
            if (remoteItems == null) {
                remoteItems = new ArrayList<>();
            }

            RemoteItem remoteItem = parseRemoteItem(attributes);
            if (remoteItem != null) {
                remoteItems.add(remoteItem);
            }
        }
    };

    /**
     * Each valid remoteItem overwrites the slot, so the last one in the document wins.
     */
    public final StartElementListener publisherItemListener = new StartElementListener() {
        @Override
        public void start(Attributes attributes) {
            RemoteItem remoteItem = parseRemoteItem(attributes);
            if (remoteItem != null) {
                getFeed().setRemoteItem(remoteItem);
            }
        }
    };

    /**
     * feedGuid is required. feedUrl, itemGuid and medium may each be null.
     */
    public final RemoteItem parseRemoteItem(Attributes attributes) {
        String feedGuid = attributes.getValue("feedGuid");
        if (TextUtils.isEmpty(feedGuid)) {
            return null;
        }
        String feedUrl = attributes.getValue("feedUrl");
        String itemGuid = attributes.getValue("itemGuid");
        String medium = attributes.getValue("medium");
        return new RemoteItem(feedGuid, feedUrl, itemGuid, medium);
    }

    /**
     * priority is optional: an unparseable value such as "high" is logged, and the entry is still
     * built with a null priority. protocol and uri are required.
     */
    public final PodcastSocialInteract parseSocialInteract(Attributes attrs) {
        String priority = attrs.getValue("priority");
        Float priorityF = null;
        if (!TextUtils.isEmpty(priority)) {
            try {
                priorityF = Float.parseFloat(priority);
            } catch (NumberFormatException nfe) {
                Log.w("RBAKitchenSink", "Can't parse socialInteract priority: " +
                        priority);
            }
        }
        String protocol = attrs.getValue("protocol");
        String uri = attrs.getValue("uri");
        if (TextUtils.isEmpty(protocol) || TextUtils.isEmpty(uri)) {
            Log.e("RBAKitchenSink", "Can't parse socialInteract: required fields are missing");
            return null;
        }

        return new PodcastSocialInteract(protocol, uri,
                attrs.getValue("accountId"),
                attrs.getValue("accountUrl"), priorityF);
    }

    /**
     * type, address and split are required. Example: split "50" gives 50, while "12.5" fails
     * Integer.parseInt and the recipient is dropped. fee is true only for exactly "true",
     * case-sensitive.
     */
    public final PodcastValueRecipient parseValueRecipient(Attributes attrs) {
        String type = attrs.getValue("type");
        String address = attrs.getValue("address");
        String split = attrs.getValue("split");
        if (TextUtils.isEmpty(type) ||
                TextUtils.isEmpty(address) ||
                TextUtils.isEmpty(split)) {
            Log.e("RBAKitchenSink", "Can't parse value recipient: missing required attrs");
            return null;
        }
        int splitValue;
        try {
            splitValue = Integer.parseInt(split);
        } catch (NumberFormatException nfe) {
            Log.e("RBAKitchenSink", "Can't parse value recipient split: " + split, nfe);
            return null;
        }
        return new PodcastValueRecipient(attrs.getValue("name"), type,
                address, attrs.getValue("customKey"),
                attrs.getValue("customValue"), splitValue,
                Objects.equals(attrs.getValue("fee"), "true"));
    }

    /**
     * If HtmlText.containsHtml reports markup, the title is replaced by the string form of
     * HtmlText.fromHtml. The result is then trimmed, and a blank result leaves the current title
     * unchanged.
     */
    public final void setItemTitle(String body) {
        if (body == null) return;
        if (HtmlText.containsHtml(body)) {
            body = HtmlText.fromHtml(body).toString();
        }

        body = body.trim();
        if (!body.isEmpty()) {
            currentItem.setTitle(body);
        }
    }

    /**
     * Tried in this order by parseDate. Patterns with a zone come before the same layout without
     * one. The XXX patterns accept a numeric offset or "Z". The single "d" in the second pattern
     * also accepts two-digit days.
     */
    public static final String DATE_PATTERNS[] = {
            "EEE, d MMM yyyy HH:mm:ss zzz",
            "yyyy-MM-d HH:mm:ss",
            // the same as above RFC822 but without the timezone designator
            "EEE, d MMM yyyy HH:mm:ss",
            "dd MMM yyyy HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX"
    };

}
