/*
 * Downloads podcast feeds over OkHttp, parses them into Podcast and episode objects, and decides
 * when a stored feed needs refetching or moving to a new URL. loadPodcast, refreshPodcast and
 * fetchPodcastOrThrow all go through fetchPodcast, which uses fetchFeed for the HTTP work, retries
 * 429 answers, looks for a replacement feed URL, copies feed fields onto a fresh Podcast and can
 * follow next-page links through fetchPaginatedEpisodes. refreshPodcast then merges that fresh
 * Podcast into the stored one and saves through PodcastListStore only when something set the dirty
 * flag. Credentials come from SubscriptionIndex, and cache validators and podcast type live in
 * FeedCacheStore, all keyed by the podcast key; checkFeedModified reads the validators that
 * saveCacheHeaders writes.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.kitchensink.syndication.DefaultFeedItem;
import com.dranerex.kitchensink.syndication.Feed;
import com.dranerex.kitchensink.syndication.PodcastFeedParser;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.SAXException;

/**
 * Every member is static, so the loading steps are called on the class itself.
 */
public abstract class PodcastFeedLoader {

    private static final String TAG = "PodcastGuru";
    /**
     * Upper bound on the pages fetchPaginatedEpisodes requests, counting from the first next page.
     */
    private static final int MAX_EPISODE_PAGES = 25;

    /**
     * 1000 * 60 * 60 * 24 * 15 = 1,296,000,000 ms, fifteen days, computed as a long; isStale uses
     * it when no gap between episodes is known.
     */
    private static final long MAX_TIME_BETWEEN_UPDATES_MS = 1000 * 60 * 60L * 24 * 15;
    /**
     * 86,400,000 ms, one day: the shortest staleness limit isStale allows.
     */
    private static final long MIN_TIME_BETWEEN_UPDATES_MS = 1000 * 60 * 60L * 24;
    /**
     * How many of the latest past publish times isStale samples to measure the gap between
     * episodes.
     */
    private static final int NUMBER_OF_EPISODES_TO_SAMPLE = 5;

    /**
     * Loads a feed that has no stored key yet: redirect checks are off and the timeout is fixed at
     * 5000 ms. Returns null whenever fetchPodcast produced no PodcastData, whatever the error.
     */
    public static PodcastData loadPodcast(Context context, String feedUrl, boolean isPagination) {
        FeedResult fetchResult = fetchPodcast(context, feedUrl, null, false, isPagination, false, 5000);
        PodcastData podcastData = fetchResult.getResult();

        if (podcastData == null) {
            return null;
        }

        // For a URL with user info the directory searches and applyPodcastValue are skipped and
        // the data comes back as fetched.
        if (HttpUtils.hasUserInfo(feedUrl)) {
            return podcastData;
        }

        Podcast podcast = podcastData.podcast;

        // getOwner holds the feed title (see applyFeedMetadata) and is the search text.
        // PodcastIndexRepository is searched first and ITunesClient only when that finds no match;
        // a match must list exactly the feed URL string passed in.
        String feedSearchString = podcast.getOwner();
        String podcastUrl = findPodcastUrl(
                PodcastIndexRepository.getInstance(context).performSearch(feedSearchString, true), feedUrl);
        if (podcastUrl == null) {
            podcastUrl = findPodcastUrl(
                    ITunesClient.getInstance(context).searchSync(
                            feedSearchString, true), feedUrl);
        }
        // findPodcastUrl returns the matching result's key, not a URL, and that key is what
        // updateStatus receives.
        if (podcastUrl != null) {
            podcastData.updateStatus(podcastUrl);
        }

        applyPodcastValue(context, podcast);
        return podcastData;
    }

    /**
     * Refetches a stored podcast and folds the result into the given Podcast object, which is also
     * the one returned inside the PodcastData. Returns null when neither the current URL nor an
     * adopted redirect produced data.
     */
    public static PodcastData refreshPodcast(Context context, Podcast podcast, int timeoutMs, boolean isPaginate) {
        boolean dirty = false;
        // Redirect resolution is on, so the result may carry a candidate URL found in the feed, in
        // HTTP permanent redirects, or through FeedUrlResolver after a 404 or when the feed looks
        // stale.
        FeedResult fetchResult = fetchPodcast(context, podcast.getFeedUrl(), podcast.getKey(), false, isPaginate, true, timeoutMs);
        if (fetchResult.getRedirectUrl() != null) {
            // The target is fetched with resolution off, so at most one hop is followed per
            // refresh. hasNewerEpisodes adopts it when the first fetch had no data or marked the
            // candidate redirected, and otherwise only when the target's latest past episode is
            // strictly newer.
            FeedResult redirectResult = fetchPodcast(context, fetchResult.getRedirectUrl(), podcast.getKey(), false, isPaginate, false, timeoutMs);
            if (hasNewerEpisodes(fetchResult, redirectResult)) {
                DebugLogger.debug(TAG, "Podcast feed URL has changed, updating to: "
                        + fetchResult.getRedirectUrl() + " from: " + podcast.getFeedUrl() +
                        " for podcast: " + podcast.getOwner() + " (" + podcast.getKey() + ")");
                podcast.setFeedUrl(fetchResult.getRedirectUrl());
                dirty = true;
                fetchResult = redirectResult;
            }
        }

        PodcastData updatedPodcastData = fetchResult.getResult();

        if (updatedPodcastData == null) {
            DebugLogger.error(TAG, "Unable to load podcast feed from: " + podcast.getFeedUrl());
            return null;
        }

        // Overwrites any earlier dirty flag with the URL-switch decision, so only this refresh's
        // changes (the switch, mergeChanges, applyPodcastValue) decide whether metadata is saved
        // below.
        podcast.setDirty(dirty);

        Podcast updatedPodcast = updatedPodcastData.podcast;
        mergeChanges(podcast, updatedPodcast);

        applyPodcastValue(context, podcast);

        // Metadata is saved for any change, but PodcastListStore.update runs only when the feed
        // URL itself moved and the podcast is subscribed. The flag is cleared after saving.
        if (podcast.isDirty()) {
            PodcastListStore podcastListStore = AppComponents.getInstance().getPodcastListStore(context);
            podcastListStore.savePodcastMetadata(podcast);
            podcast.setDirty(false);
            if (dirty) {
                if (podcastListStore.isSubscribed(podcast.getKey())) {
                    podcastListStore.update(podcast);
                }
            }
        }

        applyPodcastType(context, podcast);
        // Replaces the freshly parsed Podcast with the merged stored one, so callers keep the
        // object they passed in.
        updatedPodcastData.podcast = podcast;
        return updatedPodcastData;
    }

    /**
     * isCreate is set, so no episode lists are built. Any FeedException in the result is thrown,
     * including one carried by a redirected result; a result with neither error nor podcast
     * becomes an UNKNOWN FeedException.
     */
    public static Podcast fetchPodcastOrThrow(Context context, String url, String podcastGuid, int timeoutMs) throws FeedException {
        FeedResult result = fetchPodcast(context, url, podcastGuid, true, false, false, timeoutMs);
        if (result.getError() != null) {
            throw result.getError();
        } else if (result.getPodcast() == null) {
            DebugLogger.error(TAG, "fetchFeedData returned no podcast and no error");
            throw new FeedException(
                    FeedException.ErrorType.UNKNOWN);
        }
        return result.getPodcast();
    }

    /**
     * Fetches and parses one feed into a FeedResult. Credentials stored for oldPodcastGuid are
     * added to the request URL, but they never reach the Podcast's feed URL. An interrupted
     * back-off sleep ends the retries and the last 429 answer is reported as a failure.
     */
    public static FeedResult fetchPodcast(Context context, String feedUrl, String oldPodcastGuid, boolean isCreate, boolean isPagination, boolean isResolveRedirect, int timeoutMs) {
        // resolvedFeedUrl may contain stored credentials; every retry requests it, and redirect
        // candidates are compared against it and against the sanitized form below.
        String resolvedFeedUrl = resolveFeedUrl(context, oldPodcastGuid, feedUrl);
        HttpFeedResult httpFeedResult = fetchFeed(context, resolvedFeedUrl, timeoutMs);

        // Backoff doubles before each sleep, so up to six retries on 429 wait 10, 20, 40, 80, 160
        // and 320 seconds, 630 seconds in all, on the calling thread. Any other status ends the
        // loop at once.
        long backoffMs = 5000L;
        int backoffAttempts = 0;
        while (httpFeedResult.getStatusCode() == 429 && backoffAttempts < 6) {
            backoffAttempts++;

            backoffMs *= 2;

            try {
                Thread.sleep(backoffMs);
            } catch (InterruptedException e) {
                ErrorReporter.report(e);
                // Restores the interrupt flag that catching the exception cleared, so code further
                // up still sees the interruption.
                Thread.currentThread().interrupt();
                break;
            }

            httpFeedResult = fetchFeed(context, resolvedFeedUrl, timeoutMs);
        }

        String sanitizedFeedUrl = HttpUtils.removeUserInfo(resolvedFeedUrl);

        Feed feed = httpFeedResult.getFeed();
        if (feed == null || !httpFeedResult.isSuccessful()) {
            // A 404 during a redirect-resolving fetch of a persistable key asks FeedUrlResolver
            // for a replacement. A usable one comes back as a redirected result with no data,
            // redirected set true and the 404 error, so refreshPodcast fetches it and adopts it
            // whenever it yields data.
            if (isResolveRedirect && httpFeedResult.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND && Podcast.isPersistable(oldPodcastGuid)) {
                String resolvedFeedUrl2 = FeedUrlResolver.getInstance(context).resolveFeedUrl(oldPodcastGuid);
                if (!TextUtils.isEmpty(resolvedFeedUrl2) &&
                        !resolvedFeedUrl2.equals(sanitizedFeedUrl) &&
                        !resolvedFeedUrl2.equals(resolvedFeedUrl)) {
                    return FeedResult.redirected(resolvedFeedUrl2, true, null, httpFeedResult.getError());
                }
            }

            // Every other failure, including HTML or parse errors from fetchFeed and a 429 that
            // outlasted the retries, returns the error fetchFeed produced.
            return FeedResult.failed(httpFeedResult.getError());
        }

        Feed feed1 = httpFeedResult.getFeed();
        String redirectUrl = null;
        // found becomes the redirected flag in buildFetchResult: true for a candidate from the
        // feed or from HTTP redirects, false only when the URL came from FeedUrlResolver, which
        // makes hasNewerEpisodes compare episode dates before switching.
        boolean found = true;
        // Redirect candidates come first from the feed's itunes:new-feed-url, then from a permanent HTTP
        // redirect. User info is stripped from either one before comparison.
        if (isResolveRedirect) {
            redirectUrl = feed1.newFeedUrl;
            if (TextUtils.isEmpty(redirectUrl)) {
                redirectUrl = httpFeedResult.getRedirectUrl();
            }
            boolean isSeen = false;
            if (!TextUtils.isEmpty(redirectUrl)) {
                redirectUrl = HttpUtils.removeUserInfo(redirectUrl);
                isSeen = redirectUrl.equals(sanitizedFeedUrl) || redirectUrl.equals(resolvedFeedUrl);
            }
            // Since && binds tighter than ||, this reads (non-empty and not seen) or not stale. A
            // feed that is not stale never triggers a FeedUrlResolver lookup, even without a
            // candidate; a stale feed without a new candidate does.
            if ((!TextUtils.isEmpty(redirectUrl)) && !isSeen || !isStale(context, feed1, oldPodcastGuid)) {
                found = true;
            } else {
                // The resolver's answer replaces any candidate and may be empty; empty or
                // unchanged answers are dropped by the check below.
                redirectUrl = FeedUrlResolver.getInstance(context).resolveFeedUrl(oldPodcastGuid);
                found = false;
            }
            // Final filter for every path: only a non-empty URL differing from both the sanitized
            // and the credentialed request URL survives.
            if (!TextUtils.isEmpty(redirectUrl) && !redirectUrl.equals(sanitizedFeedUrl) && !redirectUrl.equals(resolvedFeedUrl)) {
                DebugLogger.debug(TAG, "New feed url found: old " + sanitizedFeedUrl + " --> new " + redirectUrl);
            } else {
                redirectUrl = null;
            }
        }

        Podcast podcast = new Podcast();
        podcast.setFeedUrl(sanitizedFeedUrl);
        // A known key ties the result to the stored podcast; otherwise setImportedKey receives the
        // sanitized feed URL.
        if (oldPodcastGuid != null) {
            podcast.setKey(oldPodcastGuid);
        } else {
            podcast.setImportedKey(podcast.getFeedUrl());
        }
        applyFeedMetadata(podcast, feed1);
        // The first check fails only when the feed has neither author nor title, the second when
        // it has an author but no title. With a redirect candidate present, buildFetchResult still
        // returns a redirected result carrying this BAD_CONTENT error.
        if (TextUtils.isEmpty(podcast.getTitle())) {
            DebugLogger.error(TAG, "podcast is missing an artist name");
            return buildFetchResult(null, new FeedException(FeedException.ErrorType.BAD_CONTENT, "podcast is missing an artist name"), redirectUrl, found);
        } else if (TextUtils.isEmpty(podcast.getOwner())) {
            DebugLogger.error(TAG, "podcast is missing a collection name");
            return buildFetchResult(null, new FeedException(FeedException.ErrorType.BAD_CONTENT, "podcast is missing a collection name"), redirectUrl, found);
        } else {
            if (feed1.getFeedItems().isEmpty()) {
                DebugLogger.warn(TAG, "Empty feed from " + podcast.getOwner() + " from " + podcast.getFeedUrl());
            }

            // The next-page URL goes into the result only when this call is not following pages
            // itself; with pagination on it is consumed below.
            String keywords = isPagination ? null : feed1.nextPageUrl;
            // Creation needs only podcast metadata, so the episode, live and remote lists are
            // empty and no pages are fetched.
            if (isCreate) {
                return buildFetchResult(new PodcastData(podcast, Collections.<Episode>emptyList(), Collections.<LiveEpisode>emptyList(), Collections.<DefaultFeedItem>emptyList(), keywords, null, null), null, redirectUrl, found);
            }
            EpisodeBatch batch = collectEpisodes(feed1, podcast);

            // nextPageUrl (atom:link rel="next") is the next page. A value equal to the feed URL
            // itself is not followed.
            if (!TextUtils.isEmpty(feed1.nextPageUrl) && isPagination && !feed1.nextPageUrl.equals(podcast.getFeedUrl())) {
                // Page episodes are appended after the first page's, skipping ids already present;
                // a failed page adds nothing.
                addNewEpisodes(
                        batch.episodes, fetchPaginatedEpisodes(context, podcast, feed1.nextPageUrl, timeoutMs));
            }

            // The last two arguments are the final response's Last-Modified and ETag headers.
            return buildFetchResult(new PodcastData(podcast, batch.episodes, batch.liveEpisodes, batch.remoteItems, keywords, httpFeedResult.getLastModified(), httpFeedResult.getEtag()), null, redirectUrl, found);
        }
    }

    /**
     * Writes secondaryText as Last-Modified and tertiaryText as ETag under the podcast key. A null
     * value leaves the stored one untouched rather than clearing it.
     */
    public static void saveCacheHeaders(Context context, PodcastData podcastData) {
        String podcastGuid = podcastData.podcast.getKey();
        FeedCacheStore feedCacheStore = AppComponents.getInstance().getFeedCacheStore(context);
        if (podcastData.secondaryText != null) {
            feedCacheStore.setLastModified(podcastGuid, podcastData.secondaryText);
        }
        if (podcastData.tertiaryText != null) {
            feedCacheStore.setEtag(podcastGuid, podcastData.tertiaryText);
        }
    }

    // Returns true when the feed answers 401, false when it answers with a success code.
    public static boolean probeFeedUrl(Context context, String feedUrl, boolean useHead) throws FeedException {
        // Only a URL that URLUtil accepts is probed; any other throws BAD_FEED_URL. The client is
        // picked from the full URL, but the request goes to the URL with user info removed.
        if (URLUtil.isValidUrl(feedUrl)) {
            OkHttpClient clientForUrl = HttpUtils.getClientForUrl(feedUrl, context);
            String sanitizedUrl = HttpUtils.removeUserInfo(feedUrl);
            Request request;
            if (useHead) {
                request = new Request.Builder().url(sanitizedUrl).head().build();
            } else {
                request = new Request.Builder().url(sanitizedUrl).get().build();
            }
            try (Response response = FirebasePerfOkHttpClient.execute(clientForUrl.newCall(request))) {
                if (response.isSuccessful()) {
                    return false;
                }
                // Any other non-success code, such as 405 for a refused HEAD, is thrown as
                // BAD_HTTP_CODE with that code, which checkFeedUrl reads to decide on a GET retry.
                if (response.code() != 401) {
                    throw new FeedException(FeedException.ErrorType.BAD_HTTP_CODE, response.code());
                }
                return true;
            } catch (FeedException e) {
                // Rethrown as is so the general catch below does not wrap it as a NETWORK error.
                throw e;
            } catch (Exception e) {
                throw new FeedException(FeedException.ErrorType.NETWORK, e);
            }
        } else {
            throw new FeedException(FeedException.ErrorType.BAD_FEED_URL);
        }
    }

    /**
     * Priority: a non-empty redirect URL always gives a redirected result keeping both data and
     * error; otherwise an error gives a failed result and the data is dropped; otherwise success.
     * Example: null data, a BAD_CONTENT error and a redirect URL give success true with the error
     * attached.
     */
    public static FeedResult buildFetchResult(PodcastData podcastData, FeedException feedException, String redirectUrl, boolean redirected) {
        if (!TextUtils.isEmpty(redirectUrl)) {
            return FeedResult.redirected(redirectUrl, redirected, podcastData, feedException);
        }
        if (feedException != null) {
            return FeedResult.failed(feedException);
        }
        return FeedResult.succeeded(podcastData);
    }

    /**
     * Keeps, in feed order, only items whose enclosure has a non-empty URL, then stamps them with
     * podcast details. Remote items pass through unfiltered. The casts require the item lists to
     * hold Episode and LiveEpisode objects.
     */
    public static EpisodeBatch collectEpisodes(Feed source, Podcast podcast) {
        List<Episode> feedEpisodes = ((List<Episode>) source.getFeedItems()).stream().filter((episode) -> {
            return episode.getEnclosure() != null && !TextUtils.isEmpty(episode.getEnclosure().getUrl());
        }).collect(Collectors.toList());
        List<LiveEpisode> liveEpisodes = ((List<LiveEpisode>) source.getLiveFeedItems()).stream().filter((episode) -> {
            return episode.getEnclosure() != null && !TextUtils.isEmpty(episode.getEnclosure().getUrl());
        }).collect(Collectors.toList());
        attachPodcastToEpisodes(feedEpisodes, podcast);
        attachPodcastToLiveEpisodes(liveEpisodes, podcast);
        return new EpisodeBatch(feedEpisodes, liveEpisodes, source.getRemoteItems());
    }

    /**
     * Stamps each episode in place: the podcast key as episode guid, getOwner as collection name
     * and getDisplayName as album art URL. In fetchPodcast this runs after applyFeedMetadata, so
     * the owner is already set.
     */
    public static void attachPodcastToEpisodes(List<Episode> episodes, Podcast podcast) {
        for (Episode episode : episodes) {
            episode.setEpisodeGuid(podcast.getKey());
            episode.setCollectionName(podcast.getOwner());
            episode.getEpisodeId();
            episode.setAlbumArtUrl(podcast.getDisplayName());
        }
    }

    public static void attachPodcastToLiveEpisodes(List<LiveEpisode> liveEpisodes, Podcast podcast) {
        for (LiveEpisode liveEpisode : liveEpisodes) {
            liveEpisode.setEpisodeGuid(podcast.getKey());
            liveEpisode.setCollectionName(podcast.getOwner());
            liveEpisode.getEpisodeId();
            liveEpisode.setAlbumArtUrl(podcast.getDisplayName());
        }
    }

    /**
     * Copies feed-level fields onto the Podcast. Mapping that other code relies on: owner gets the
     * feed title, etag gets podcastType (read by applyPodcastType), keywords gets artworkUrl or
     * else the image URL.
     */
    public static void applyFeedMetadata(Podcast podcast, Feed feed) {
        // The title falls back to the feed title when getAuthor() is empty.
        if (!TextUtils.isEmpty(feed.getAuthor())) {
            podcast.setTitle(feed.getAuthor());
        } else {
            podcast.setTitle(feed.getTitle());
        }
        podcast.setOwner(feed.getTitle());
        // An existing category wins over the feed's.
        if (TextUtils.isEmpty(podcast.getCategory())) {
            podcast.setCategory(feed.getCategory());
        }
        podcast.setEtag(feed.podcastType);
        List<Episode> episodes = feed.getFeedItems();
        // pubDate comes from the first item in feed order, not the newest date; a null or empty
        // list leaves it unchanged.
        if (episodes != null && !episodes.isEmpty() && episodes.get(0) != null) {
            podcast.setPubDate(episodes.get(0).getPublishDate());
        }

        if (!TextUtils.isEmpty(feed.artworkUrl)) {
            podcast.setKeywords(feed.artworkUrl);
        } else if (feed.getImage() != null) {
            podcast.setKeywords(feed.getImage().url);
        }
        podcast.setCopyright(feed.language);
        // Without an image, description keeps its previous value. The same holds for chaptersUrl
        // below when getGuid() is empty.
        if (feed.getImage() != null) {
            podcast.setDescription(feed.getImage().url);
        }
        // From here setters copy unconditionally, so the Podcast takes whatever the feed getter
        // returns.
        podcast.setPublisher(feed.getDescription());
        podcast.setName(feed.getBaseUrl());
        podcast.setAuthor(feed.fundingText);
        podcast.setPeople(feed.getContributors());
        podcast.setLocation(feed.getLocation());
        podcast.setGuid(feed.getAttribution());
        podcast.setFunding(feed.getLicense());
        podcast.setPodroll(feed.getPodroll());
        podcast.setRemoteItem(feed.getRemoteItem());
        if (!TextUtils.isEmpty(feed.getGuid())) {
            podcast.setChaptersUrl(feed.getGuid());
        }
        podcast.setValueSplits(feed.getPodcastValues());
        podcast.setSocialInteracts(feed.getSocialInteracts());
        podcast.setTexts(feed.getTextItems());
    }

    /**
     * Copies into local only remote fields that are set and differ: strings must be non-empty,
     * other values non-null, so a field that disappears from the feed is never cleared locally.
     * Title, owner, category and feed URL are not merged here.
     */
    public static void mergeChanges(Podcast local, Podcast remote) {
        if (isStringChanged(remote.getImageUrl(), local.getImageUrl())) {
            local.setImageUrl(remote.getImageUrl());
            local.setDirty(true);
        }

        if (isStringChanged(remote.getWebsiteUrl(), local.getWebsiteUrl())) {
            local.setWebsiteUrl(remote.getWebsiteUrl());
            local.setDirty(true);
        }

        if (isStringChanged(remote.getArtworkUrl(), local.getArtworkUrl())) {
            local.setArtworkUrl(remote.getArtworkUrl());
            local.setDirty(true);
        }

        if (isStringChanged(remote.getKeywords(), local.getKeywords())) {
            local.setKeywords(remote.getKeywords());
            local.setDirty(true);
        }
        if (isStringChanged(remote.getPublisher(), local.getPublisher())) {
            local.setDirty(true);
            local.setPublisher(remote.getPublisher());
        }

        if (isStringChanged(remote.getName(), local.getName())) {
            local.setName(remote.getName());
            local.setDirty(true);
        }

        if (isStringChanged(remote.getAuthor(), local.getAuthor())) {
            local.setAuthor(remote.getAuthor());
            local.setDirty(true);
        }

        if (isStringChanged(remote.getCopyright(), local.getCopyright())) {
            local.setCopyright(remote.getCopyright());
            local.setDirty(true);
        }

        if (isStringChanged(remote.getDescription(), local.getDescription())) {
            local.setDescription(remote.getDescription());
            local.setDirty(true);
        }

        // Etag is the only copied field that does not set dirty, so inside refreshPodcast it is
        // saved only when another change marks the podcast dirty.
        if (isStringChanged(remote.getEtag(), local.getEtag())) {
            local.setEtag(remote.getEtag());
        }

        if (isValueChanged(remote.getPeople(), local.getPeople())) {
            local.setPeople(remote.getPeople());
            local.setDirty(true);
        }

        if (isValueChanged(remote.getLocation(), local.getLocation())) {
            local.setLocation(remote.getLocation());
            local.setDirty(true);
        }

        if (isStringChanged(remote.getGuid(), local.getGuid())) {
            local.setGuid(remote.getGuid());
            local.setDirty(true);
        }

        if (isStringChanged(remote.getFunding(), local.getFunding())) {
            local.setFunding(remote.getFunding());
            local.setDirty(true);
        }

        if (isValueChanged(remote.getValueSplits(), local.getValueSplits())) {
            local.setValueSplits(remote.getValueSplits());
            local.setDirty(true);
        }

        if (isValueChanged(remote.getPodroll(), local.getPodroll())) {
            local.setPodroll(remote.getPodroll());
            local.setDirty(true);
        }

        if (isValueChanged(remote.getRemoteItem(), local.getRemoteItem())) {
            local.setRemoteItem(remote.getRemoteItem());
            local.setDirty(true);
        }

        if (isStringChanged(remote.getChaptersUrl(), local.getChaptersUrl())) {
            local.setChaptersUrl(remote.getChaptersUrl());
            local.setDirty(true);
        }

        if (isValueChanged(remote.getSocialInteracts(), local.getSocialInteracts())) {
            local.setSocialInteracts(remote.getSocialInteracts());
            local.setDirty(true);
        }

        if (isValueChanged(remote.getTexts(), local.getTexts())) {
            local.setTexts(remote.getTexts());
            local.setDirty(true);
        }
    }

    /**
     * True means the feed should be refetched. A missing URL returns false; a missing refresh
     * date, or one more than 604,800,000 ms (seven days) old, returns true without any request.
     */
    public static boolean checkFeedModified(Context context, Podcast podcast) {
        if (TextUtils.isEmpty(podcast.getFeedUrl())) {
            return false;
        }
        String guid = podcast.getKey();
        FeedCacheStore feedCacheStore = AppComponents.getInstance().getFeedCacheStore(context);
        Date lastFetchedDate = feedCacheStore.getLastRefreshDate(guid);
        if (lastFetchedDate == null || System.currentTimeMillis() - lastFetchedDate.getTime() > 604800000) {
            return true;
        }
        OkHttpClient client = HttpUtils.getClient(context);
        String resolvedFeedUrl = resolveFeedUrl(context, guid, podcast.getFeedUrl());
        // credentials are stripped before the URL is logged
        String loggedUrl = HttpUtils.removeUserInfo(resolvedFeedUrl);
        // FORCE_NETWORK keeps OkHttp's cache from answering, and resolveFeedUrl adds any stored
        // credentials.
        Request request = new Request.Builder()
                .url(resolvedFeedUrl)
                .head()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        try {
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

            try {
                int statusCode = response.code();
                DebugLogger.debug(TAG, "statusCode=" + statusCode + " for feed " + loggedUrl);
                // A 404 counts as modified only when no credentials were added and the key is
                // persistable, so the full refresh reaches the FeedUrlResolver lookup in
                // fetchPodcast; otherwise the feed is skipped.
                if (statusCode == 404) {
                    boolean unchangedUrl = Objects.equals(resolvedFeedUrl, podcast.getFeedUrl());
                    if (unchangedUrl && Podcast.isPersistable(guid)) {
                        return true;
                    }
                    return false;
                }

                // 403, 405, 429 and 501 count as modified. Of the rest, 2xx is checked against
                // stored validators, 3xx is logged and counts as modified, and anything else, such
                // as 500, counts as unchanged.
                if (statusCode != 403 && statusCode != 405 && statusCode != 429 && statusCode != 501) {
                    if (statusCode >= 200 && statusCode < 400) {
                        if (statusCode < 300) {
                            String etag = response.header("ETag");
                            String lastModified = response.header("Last-Modified");

                            // A matching ETag means unchanged. Otherwise, a server Last-Modified
                            // not after the stored one (for example equal) means unchanged.
                            // Missing values or unparseable dates fall through to true.
                            if (etag != null && feedCacheStore.getEtag(guid) != null) {
                                if (etag.equals(feedCacheStore.getEtag(guid))) {
                                    return false;
                                }
                            }

                            if (lastModified != null && feedCacheStore.getLastModified(guid) != null) {
                                Date modified = FirstDateParser.parseFirstDate(lastModified);
                                Date modified2 = FirstDateParser.parseFirstDate(feedCacheStore.getLastModified(guid));
                                if (modified != null && modified2 != null && !modified.after(modified2)) {
                                    return false;
                                }
                            }
                        } else {
                            DebugLogger.error(TAG, "Unexpected code=" + statusCode + " for feed URL: " + loggedUrl);
                        }
                        return true;
                    }
                    return false;
                }
                return true;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Any failure counts as modified, so a broken probe never skips the feed.
            DebugLogger.error(TAG, "Exception performing HEAD request for " + loggedUrl, e);
            return true;
        }
    }

    /**
     * A null incoming value never counts as a change; otherwise any value not equal to the stored
     * one does.
     */
    public static boolean isValueChanged(Object incomingValue, Object storedValue) {
        return incomingValue != null && !incomingValue.equals(storedValue);
    }

    /**
     * An empty incoming string counts as no change, so a blank remote value never overwrites a
     * stored one.
     */
    public static boolean isStringChanged(String incomingValue, String storedValue) {
        return !TextUtils.isEmpty(incomingValue) && !Objects.equals(incomingValue, storedValue);
    }

    /**
     * HEAD is tried first and repeated as GET only when HEAD was answered with 405; every other
     * FeedException propagates.
     */
    public static boolean checkFeedUrl(Context context, String feedUrl) throws FeedException {
        try {
            return probeFeedUrl(context, feedUrl, true);
        } catch (FeedException e) {
            if (e.getHttpCode() == HttpURLConnection.HTTP_BAD_METHOD) {
                return probeFeedUrl(context, feedUrl, false);
            } else {
                throw e;
            }
        }
    }

    public static void applyPodcastValue(Context context, Podcast podcast) {
        // The lookup is skipped while an existing first value is not stale by
        // PodcastIndexRepository's rule. A resolved value is merged into the value splits and
        // marks the podcast dirty; a null result changes nothing.
        if (podcast.getFirstValue() != null && !PodcastIndexRepository.isStale(podcast.getFirstValue())) {
            return;
        }

        PodcastValue value = PodcastIndexRepository.getInstance(context)
                .resolvePodcastValue(podcast);
        if (value != null) {
            podcast.setValueSplits(
                    PodcastIndexRepository.mergeValue(podcast.getValueSplits(), value));
            podcast.setDirty(true);
        }
    }

    public static void applyPodcastType(Context context, Podcast podcast) {
        FeedCacheStore feedCacheStore = AppComponents.getInstance().getFeedCacheStore(context);
        // The type comes from getEtag, which holds the feed's podcastType. Only the exact strings
        // episodic and serial are recognised, and a stored type is never overwritten.
        if (!feedCacheStore.hasPodcastType(podcast.getKey())) {
            if ("episodic".equals(podcast.getEtag())) {
                feedCacheStore.setEpisodic(podcast.getKey(), true);
            } else if ("serial".equals(podcast.getEtag())) {
                feedCacheStore.setEpisodic(podcast.getKey(), false);
            }
        }
    }

    /**
     * Returns the key of the first result whose feed URL equals url exactly, so a trailing slash
     * or credentials prevent a match, and whose key is persistable. Null data returns null; url
     * must not be null.
     */
    public static String findPodcastUrl(DbResult<List<Podcast>> searchResult, String url) {
        if (searchResult.getData() == null) {
            return null;
        }
        for (Podcast podcast : searchResult.getData()) {
            if (url.equals(podcast.getFeedUrl()) && Podcast.isPersistable(podcast.getKey())) {
                return podcast.getKey();
            }
        }
        return null;
    }

    /**
     * Inserts the stored credentials as user info, or returns feedUrl unchanged when the key is
     * empty, no token is stored, or addCredentials yields an empty string. parts[0] is the
     * username and parts[1] the password, so parseCredentials must return at least two entries.
     */
    public static String resolveFeedUrl(Context context, String podcastGuid, String feedUrl) {
        if (!TextUtils.isEmpty(podcastGuid)) {
            String credentials = AppComponents.getInstance().getSubscriptionIndex(context).getToken(podcastGuid);

            if (!TextUtils.isEmpty(credentials)) {
                String[] parts = SubscriptionIndex.parseCredentials(credentials);
                String resolveFeedUrl = addCredentials(feedUrl, parts[0], parts[1]);
                if (!TextUtils.isEmpty(resolveFeedUrl)) {
                    return resolveFeedUrl;
                }
            }
        }
        return feedUrl;
    }

    /**
     * A stale feed makes fetchPodcast ask FeedUrlResolver for a newer URL. Non-persistable keys,
     * recently checked podcasts and podcasts with stored credentials are never stale.
     */
    public static boolean isStale(Context context, Feed feed, String podcastGuid) {
        if (!Podcast.isPersistable(podcastGuid)) {
            return false;
        }

        if (FeedUrlResolver.isRecentlyChecked(context, podcastGuid)) {
            return false;
        }

        String credentials = AppComponents.getInstance().getSubscriptionIndex(context).getToken(podcastGuid);
        if (!TextUtils.isEmpty(credentials)) {
            return false;
        }

        // keeps the most recent publish times; episodes dated in the future are ignored
        PriorityQueue<Long> queue = new PriorityQueue<>();
        long now = System.currentTimeMillis();
        ((List<DefaultFeedItem>) feed.getFeedItems())
                .stream()
                .map(DefaultFeedItem::getPublishDate)
                .filter(Objects::nonNull)
                .map(Date::getTime)
                .filter(time -> time < now)
                .forEach(time -> {
                    // A min-heap capped at five: once full, a later time evicts the smallest, so
                    // it ends holding the five latest past publish times.
                    if (queue.size() < NUMBER_OF_EPISODES_TO_SAMPLE) {
                        queue.add(time);
                    } else if (time > queue.peek()) {
                        queue.poll();
                        queue.add(time);
                    }
                });

        // Polling yields ascending times, so mostRecentTimestamp ends at the latest and
        // maxPublishTimeIncrement is the largest consecutive gap; the zero check skips the first
        // poll, which has no predecessor.
        long mostRecentTimestamp = 0;
        long maxPublishTimeIncrement = 0;
        while (!queue.isEmpty()) {
            Long timestamp = queue.poll();
            if (mostRecentTimestamp != 0) {
                long diff = timestamp - mostRecentTimestamp;
                if (diff > maxPublishTimeIncrement) {
                    maxPublishTimeIncrement = diff;
                }
            }
            mostRecentTimestamp = timestamp;
        }

        if (mostRecentTimestamp == 0) {
            if (feed.getPublishDate() == null) {
                // no data to use, so leave the podcast alone for now
                return false;
            } else {
                mostRecentTimestamp = feed.getPublishDate().getTime();
            }
        }

        // Stale means silent for more than three times the largest recent gap, at least one day.
        // Example: weekly episodes give a 7-day gap and a 21-day limit, so a latest episode 30
        // days old is stale; a single episode gives no gap, and the 15-day limit applies.
        long tippingPointMs = maxPublishTimeIncrement * 3L;
        if (tippingPointMs == 0) {
            // no interval between episodes known, fall back to 15 days
            tippingPointMs = MAX_TIME_BETWEEN_UPDATES_MS;
        } else if (tippingPointMs < MIN_TIME_BETWEEN_UPDATES_MS) {
            tippingPointMs = MIN_TIME_BETWEEN_UPDATES_MS;
        }
        return now - mostRecentTimestamp > tippingPointMs;
    }

    /**
     * Appends, in their order, the new episodes whose episode id is not already in oldEpisodes;
     * the list is modified in place, so it must be mutable.
     */
    public static void addNewEpisodes(List<Episode> oldEpisodes, List<Episode> newEpisodes) {
        Set<String> episodeUrls = oldEpisodes.stream().map(Episode::getEpisodeId).collect(Collectors.toSet());
        oldEpisodes.addAll(newEpisodes.stream()
                .filter(episode -> !episodeUrls.contains(episode.getEpisodeId()))
                .collect(Collectors.toList()));
    }

    /**
     * success is true for both succeeded and redirected results, even when a redirected one
     * carries an error and no data, so success alone does not mean data is present.
     */
    public static class FeedResult {
        public final boolean success;
        public final PodcastData result;
        public final String redirectUrl;
        /**
         * True when the candidate came from the feed, an HTTP permanent redirect or a 404 lookup,
         * false when it came from the staleness lookup; hasNewerEpisodes adopts true candidates
         * without comparing dates.
         */
        public final boolean redirected;
        public final FeedException error;

        public FeedResult(boolean success, PodcastData result, String redirectUrl, boolean redirected, FeedException error) {
            this.success = success;
            this.result = result;
            this.redirectUrl = redirectUrl;
            this.redirected = redirected;
            this.error = error;
        }

        public static FeedResult redirected(String redirectUrl, boolean redirected, PodcastData result, FeedException error) {
            return new FeedResult(true, result, redirectUrl, redirected, error);
        }

        public static FeedResult failed(FeedException error) {
            return new FeedResult(false, null, null, false, error);
        }

        public static FeedResult succeeded(PodcastData result) {
            return new FeedResult(true, result, null, false, null);
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public FeedException getError() {
            return error;
        }

        public PodcastData getResult() {
            return result;
        }

        public Podcast getPodcast() {
            if (result != null) {
                return result.podcast;
            }
            return null;
        }

        public boolean isRedirected() {
            return redirected;
        }
    }

    /**
     * statusCode is -1 when no response arrived; feed, etag and lastModified are set only on
     * success.
     */
    public static class HttpFeedResult {
        public final boolean success;
        public final Feed feed;
        public final String etag;
        public final String lastModified;
        public final int statusCode;
        public final String redirectUrl;
        public final FeedException error;

        public HttpFeedResult(boolean success, Feed feed, String etag, String lastModified, int statusCode, String redirectUrl, FeedException error) {
            this.success = success;
            this.feed = feed;
            this.etag = etag;
            this.lastModified = lastModified;
            this.statusCode = statusCode;
            this.redirectUrl = redirectUrl;
            this.error = error;
        }

        public String getEtag() {
            return etag;
        }

        public FeedException getError() {
            return error;
        }

        public Feed getFeed() {
            return feed;
        }

        public String getLastModified() {
            return lastModified;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public boolean isSuccessful() {
            return success;
        }
    }

    /**
     * Performs one GET and parses the body; every Exception is turned into an HttpFeedResult with
     * an error type rather than thrown.
     */
    public static HttpFeedResult fetchFeed(Context context, String feedUrl, int timeoutMs) {
        if (!URLUtil.isValidUrl(feedUrl)) {
            DebugLogger.error(TAG, "feedUrl is broken: " + feedUrl);
            return new HttpFeedResult(false, null, null, null, -1, null, new FeedException(FeedException.ErrorType.BAD_FEED_URL));
        }
        // credentials are stripped before the URL is logged
        String loggedUrl = HttpUtils.removeUserInfo(feedUrl);
        PodcastFeedParser podcastFeedParser = new PodcastFeedParser(new FeedParserOptions());
        OkHttpClient clientForUrl = HttpUtils.getClientForUrl(feedUrl, context);
        Request request = new Request.Builder().url(feedUrl).build();
        int statusCode = -1;
        try {
            Response response = FirebasePerfOkHttpClient.execute(clientForUrl.newCall(request));
            try {
                int responseCode = response.code();
                statusCode = responseCode;
                // Non-2xx answers, including 429 and 404, return their code so fetchPodcast can
                // retry or look up a replacement.
                if (!response.isSuccessful()) {
                    DebugLogger.error(TAG, "Failed to retrieve podcast feed from: " + loggedUrl + " received " + responseCode);
                    HttpFeedResult httpFeedResult = new HttpFeedResult(false, null, null, null, responseCode, null, new FeedException(FeedException.ErrorType.BAD_HTTP_CODE, responseCode));
                    response.close();
                    return httpFeedResult;
                }

                ResponseBody body = response.body();
                // The response charset drives both the parser and the decoding of peeked bytes;
                // BufferedInputStream supplies the mark and reset that peekDocumentStart needs.
                String charset = HttpUtils.getCharset(body);
                podcastFeedParser.setEncoding(charset);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(body.byteStream());
                String peekDocumentStart = peekDocumentStart(bufferedInputStream, charset);
                DebugLogger.debug(TAG, "Document start: " + peekDocumentStart);
                // A lowercase doctype or html tag in the first 128 bytes marks an HTML page,
                // reported as HTML_CONTENT without parsing.
                if (!peekDocumentStart.contains("<!doctype html") && !peekDocumentStart.contains("<html")) {
                    podcastFeedParser.parse(bufferedInputStream);
                    // A document parsed without an rss element is rejected as BAD_CONTENT.
                    if (!podcastFeedParser.isRssStarted()) {
                        DebugLogger.debug(TAG, "No rss tag found for " + loggedUrl);
                        HttpFeedResult httpFeedResult2 = new HttpFeedResult(false, null, null, null, responseCode, null, new FeedException(FeedException.ErrorType.BAD_CONTENT));
                        response.close();
                        return httpFeedResult2;
                    }
                    // priorResponse links the final response back to the first, so index 0 is the
                    // last hop and the last index is the first request.
                    List<Response> responses = new ArrayList<>();
                    Response current = response;
                    responses.add(current);
                    while (current.priorResponse() != null) {
                        current = current.priorResponse();
                        responses.add(current);
                    }
                    // walk back from the first request past the chain of permanent redirects
                    int index = responses.size() - 1;
                    String redirectUrl = null;
                    // Example: 301, 301, then 200 yields the final URL; 301, 302, then 200 yields
                    // the URL the 301 pointed to; a first answer of 302 yields none.
                    while (index > 0 && isPermanentRedirect(responses.get(index))) {
                        Response previous = responses.get(index - 1);
                        if (isPermanentRedirect(previous)) {
                            index--;
                            continue;
                        }
                        String url = previous.request().url().toString();
                        DebugLogger.debug(TAG, "Permanent redirect detected: old " + loggedUrl + " --> new " + url);
                        if (!TextUtils.isEmpty(url)) {
                            redirectUrl = url;
                        }
                        break;
                    }
                    HttpFeedResult httpFeedResult3 = new HttpFeedResult(true, podcastFeedParser.getFeed(), response.header("ETag"), response.header("Last-Modified"), responseCode, redirectUrl, null);
                    response.close();
                    return httpFeedResult3;
                } else {
                    DebugLogger.debug(TAG, "HTML document detected for " + loggedUrl);
                    HttpFeedResult httpFeedResult2 = new HttpFeedResult(false, null, null, null, responseCode, null, new FeedException(FeedException.ErrorType.HTML_CONTENT));
                    response.close();
                    return httpFeedResult2;
                }
            } catch (Throwable th) {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (IOException e) {
            DebugLogger.error(TAG, "IOException parsing podcast feed: " + loggedUrl, e);
            return new HttpFeedResult(false, null, null, null, statusCode, null, new FeedException(FeedException.ErrorType.NETWORK, e));
        } catch (SAXException e) {
            DebugLogger.error(TAG, "SAXException parsing podcast feed: " + loggedUrl, e);
            return new HttpFeedResult(false, null, null, null, statusCode, null, new FeedException(FeedException.ErrorType.BAD_CONTENT, e));
        } catch (Exception e) {
            DebugLogger.error(TAG, "Exception parsing podcast feed: " + loggedUrl, e);
            return new HttpFeedResult(false, null, null, null, statusCode, null, new FeedException(FeedException.ErrorType.UNKNOWN, e));
        }
    }

    /**
     * Reads up to 128 bytes in one read, decodes them lowercased and rewinds so the parser still
     * sees the whole document. Without mark support, or when decoding fails, the result is empty
     * and never matches the HTML markers, so the body is parsed.
     */
    public static String peekDocumentStart(InputStream inputStream, String charset) throws IOException {
        if (!inputStream.markSupported()) {
            return "";
        }
        inputStream.mark(128);
        byte[] buffer = new byte[128];
        int read = inputStream.read(buffer);
        String documentStart = "";
        if (read > 0) {
            try {
                documentStart = new String(buffer, 0, read, charset).toLowerCase(Locale.ROOT);
            } catch (Exception e) {
                DebugLogger.warn(TAG, "Unable to get the start of the document to filter out HTML", e);
            }
        }
        inputStream.reset();
        return documentStart;
    }

    /**
     * Temporary codes such as 302 and 307 never count, so they never change a stored feed URL.
     */
    public static boolean isPermanentRedirect(Response response) {
        int statusCode = response.code();
        return statusCode == 301 || statusCode == 308;
    }

    /**
     * No target data means no; no original data, or an original marked redirected, means yes.
     * Otherwise the target's latest past publish time must be strictly later, future dates ignored
     * and an undated feed counting as 0: target newest at T plus one day against original at T
     * gives true, both at T gives false.
     */
    public static boolean hasNewerEpisodes(FeedResult originalResult, FeedResult redirectResult) {
        if (redirectResult.getResult() == null) {
            return false;
        }
        if (originalResult.getResult() == null) {
            return true;
        }
        if (originalResult.isRedirected()) {
            return true;
        }
        long now = System.currentTimeMillis();
        long originalLatest = ((List<DefaultFeedItem>) originalResult.getResult().episodes).stream()
                .map(DefaultFeedItem::getPublishDate)
                .filter(Objects::nonNull)
                .mapToLong(Date::getTime)
                .filter(ts -> ts < now)
                .max()
                .orElse(0L);
        return ((List<DefaultFeedItem>) redirectResult.getResult().episodes).stream()
                .map(DefaultFeedItem::getPublishDate)
                .filter(Objects::nonNull)
                .mapToLong(Date::getTime)
                .filter(ts -> ts < now)
                .max()
                .orElse(0L) > originalLatest;
    }

    public static String addCredentials(String url, String username, String password) {
        if (TextUtils.isEmpty(username)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String userInfo;
        try {
            userInfo = URLEncoder.encode(username, "UTF-8") + ":" + (password != null ? URLEncoder.encode(password, "UTF-8") : "") + "@";
        } catch (UnsupportedEncodingException e) {
            DebugLogger.error(TAG, "WTF, UTF-8 isn't supported on this device", e);
            return url;
        }
        String result = uri.getScheme() + "://" + userInfo + uri.getHost();
        // Uri.getPort returns -1 without an explicit port, so only an explicit port is appended.
        if (uri.getPort() > 0) {
            result = new StringBuilder(result).append(":").append(uri.getPort()).toString();
        }
        if (uri.getEncodedPath() != null) {
            result = new StringBuilder(result).append(uri.getEncodedPath()).toString();
        }
        if (uri.getEncodedQuery() != null) {
            result = new StringBuilder(result).append("?").append(uri.getEncodedQuery()).toString();
        }
        if (uri.getEncodedFragment() != null) {
            result = new StringBuilder(result).append("#").append(uri.getEncodedFragment()).toString();
        }
        return result;
    }

    /**
     * Returns enclosure-bearing episodes from up to 25 pages, deduplicated by episode id. Any
     * failed page discards everything and returns an empty list. Paging stops at a page with no
     * next link or one linking to itself; longer loops end at the page cap.
     */
    public static List<Episode> fetchPaginatedEpisodes(Context context, Podcast podcast, String feedUrl, int timeoutMs) {
        Feed feed;
        String nextPageFeedUrl = feedUrl;
        int pageCount = 0;
        List<Episode> collectedEpisodes = new ArrayList<>();
        while (nextPageFeedUrl != null && pageCount < MAX_EPISODE_PAGES) {
            pageCount++;
            // Credentials are added only for pages on the feed's own host, so they are not sent
            // elsewhere.
            String pageUrl = isSameHost(podcast.getFeedUrl(), nextPageFeedUrl)
                    ? resolveFeedUrl(context, podcast.getKey(), nextPageFeedUrl)
                    : nextPageFeedUrl;
            HttpFeedResult httpFeedResult = fetchFeed(context, pageUrl, timeoutMs);
            if (!httpFeedResult.isSuccessful() || httpFeedResult.getFeed() == null) {
                return new ArrayList<>();
            }
            feed = httpFeedResult.getFeed();
            EpisodeBatch collectEpisodes = collectEpisodes(feed, podcast);
            if (TextUtils.isEmpty(feed.nextPageUrl) || feed.nextPageUrl.equals(nextPageFeedUrl)) {
                nextPageFeedUrl = null;
            } else {
                nextPageFeedUrl = feed.nextPageUrl;
            }
            addNewEpisodes(collectedEpisodes, collectEpisodes.episodes);
        }
        return collectedEpisodes;
    }

    /**
     * Hosts compare case-insensitively; a null URL or a URL without a host never matches.
     */
    private static boolean isSameHost(String url, String otherUrl) {
        if (url == null || otherUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(otherUrl).getHost());
    }
}
