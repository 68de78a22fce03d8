/*
 * Holds the channel-level metadata of a parsed feed, together with its episode items, live items
 * and remote items, and lets Android pass it between components as a Parcelable. Single values are
 * set through setters or the public fields. List-valued tags are appended through add methods, and
 * several of those create their list on first use. Writing and reading a parcel must visit the
 * fields in exactly the same order, so writeToParcel and the Parcel constructor have to be edited
 * together. Two comparators order FeedItem objects by publish date for callers that sort an item
 * list.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * T limits what addFeedItem accepts and U limits what addLiveFeedItem accepts. The backing lists
 * are raw, so that limit is checked only at those two methods and not on lists obtained through
 * the getters.
 */
public class Feed<T extends FeedItem, U extends LiveFeedItem> implements Parcelable {

    public String title;
    public String link;
    public String description;
    public Date publishDate;
    public String author;
    public String subtitle;
    public String language;
    /**
     * feedItems, liveFeedItems and remoteItems are created by both constructors, so their add
     * methods need no null check. None of the three is written to or read from a parcel, so a feed
     * rebuilt from one starts with all three empty.
     */
    public ArrayList feedItems;
    public ArrayList liveFeedItems;
    public ArrayList remoteItems;
    public String owner;
    public String ttl;
    public String copyright;
    public String generator;
    public String summary;
    public int rank;
    public Image image;
    public String category;
    public String keywords;
    public String license;
    public String comment;
    /**
     * Stays null after the no-arg constructor until addContributor creates it; podcastValues,
     * socialInteracts and textItems follow the same lazy pattern.
     */
    public List contributors;
    public PodcastLocation location;
    public String attribution;
    public String baseUrl;
    public List podcastValues;
    public String transcript;
    public Podroll podroll;
    public RemoteItem remoteItem;
    public List socialInteracts;
    public List textItems;
    public String guid;
    public String artworkUrl;
    public String nextPageUrl;
    public String managingEditor;
    public String newFeedUrl;
    public String podcastType;
    public String fundingText;
    /**
     * Android calls createFromParcel to rebuild a Feed sent through a Parcel, and it delegates to
     * the Parcel constructor.
     */
    public static final Creator<Feed> CREATOR = new Creator() {
        public Feed createFromParcel(Parcel source) {
            return new Feed(source);
        }

        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them; a mismatch would shift every
     * later read onto the wrong value. The class loaders passed to the list and Parcelable reads
     * let the nested element types be recreated.
     */
    public Feed(Parcel source) {
        publishDate = new Date();
        feedItems = new ArrayList();
        liveFeedItems = new ArrayList();
        remoteItems = new ArrayList();
        title = source.readString();
        link = source.readString();
        description = source.readString();
        // The date travels as epoch milliseconds, so a feed written with a time of 0 comes back
        // dated at the epoch.
        publishDate = new Date(source.readLong());
        author = source.readString();
        subtitle = source.readString();
        language = source.readString();
        owner = source.readString();
        ttl = source.readString();
        copyright = source.readString();
        generator = source.readString();
        summary = source.readString();
        rank = source.readInt();
        image = source.readParcelable(Image.class.getClassLoader());
        category = source.readString();
        keywords = source.readString();
        license = source.readString();
        comment = source.readString();
        contributors = new ArrayList();
        source.readList(contributors, PodcastPerson.class.getClassLoader());
        location = source.readParcelable(PodcastLocation.class.getClassLoader());
        attribution = source.readString();
        baseUrl = source.readString();
        podcastValues = new ArrayList();
        source.readList(podcastValues, PodcastValue.class.getClassLoader());
        transcript = source.readString();
        podroll = source.readParcelable(Podroll.class.getClassLoader());
        remoteItem = source.readParcelable(RemoteItem.class.getClassLoader());
        socialInteracts = new ArrayList();
        source.readList(socialInteracts, PodcastSocialInteract.class.getClassLoader());
        // From API 33 the typed readArrayList overload is used, which also checks that each
        // element is a PodcastText; older releases have only the form that takes a loader.
        if (Build.VERSION.SDK_INT >= 33) {
            textItems = source.readArrayList(PodcastText.class.getClassLoader(), PodcastText.class);
        } else {
            textItems = source.readArrayList(PodcastText.class.getClassLoader());
        }
        guid = source.readString();
        artworkUrl = source.readString();
        nextPageUrl = source.readString();
        managingEditor = source.readString();
        newFeedUrl = source.readString();
        podcastType = source.readString();
        fundingText = source.readString();
    }

    public Feed() {
        publishDate = new Date();
        feedItems = new ArrayList();
        liveFeedItems = new ArrayList();
        remoteItems = new ArrayList();
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public void setManagingEditor(String managingEditor) {
        this.managingEditor = managingEditor;
    }

    public void setNewFeedUrl(String newFeedUrl) {
        this.newFeedUrl = newFeedUrl;
    }

    public void setPodcastType(String podcastType) {
        this.podcastType = podcastType;
    }

    public void setFundingText(String fundingText) {
        this.fundingText = fundingText;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns a copy, so a caller that changes the returned Date does not change this feed;
     * setPublishDate, by contrast, stores the caller's own object.
     */
    public Date getPublishDate() {
        if (publishDate != null) {
            return (Date) publishDate.clone();
        }

        return null;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getGenerator() {
        return generator;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Returns the stored list itself, so additions made through it change this feed.
     */
    public List getFeedItems() {
        return feedItems;
    }

    public void addFeedItem(T item) {
        feedItems.add(item);
    }

    public ArrayList getLiveFeedItems() {
        return liveFeedItems;
    }

    public void addLiveFeedItem(U liveFeedItem) {
        liveFeedItems.add(liveFeedItem);

    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getKeywords() { return keywords; }

    public void setKeywords(String keywords) { this.keywords = keywords; }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List getContributors() {
        return contributors;
    }

    /**
     * Creates the list on first use because the no-arg constructor leaves contributors null; a
     * duplicate person is added again rather than skipped.
     */
    public void addContributor(PodcastPerson person) {
        if (contributors == null) {
            contributors = new ArrayList<>();
        }
        contributors.add(person);

    }

    public PodcastLocation getLocation() {
        return location;
    }

    public void setLocation(PodcastLocation location) {
        this.location = location;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public List getPodcastValues() {
        return podcastValues;
    }

    public void addPodcastValue(PodcastValue podcastValue) {
        if (podcastValues == null) {
            podcastValues = new ArrayList<>();
        }
        podcastValues.add(podcastValue);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public Podroll getPodroll() {
        return podroll;
    }

    public void setPodroll(Podroll podroll) {
        this.podroll = podroll;
    }

    public ArrayList getRemoteItems() {
        return remoteItems;
    }

    /**
     * Appends to the remote item list, which is separate from the single remoteItem field set by
     * setRemoteItem and is not parceled.
     */
    public void addRemoteItem(RemoteItem remoteItem) {
        remoteItems.add(remoteItem);
    }

    public RemoteItem getRemoteItem() {
        return remoteItem;
    }

    public void setRemoteItem(RemoteItem remoteItem) {
        this.remoteItem = remoteItem;
    }

    public List getSocialInteracts() {
        return socialInteracts;
    }

    public void addSocialInteract(PodcastSocialInteract socialInteract) {
        if (socialInteracts == null) {
            socialInteracts = new ArrayList<>();
        }
        socialInteracts.add(socialInteract);
    }

    public List getTextItems() {
        return textItems;
    }

    public void addTextItem(PodcastText text) {
        if (textItems == null) {
            textItems = new ArrayList<>();
        }
        textItems.add(text);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeLong(publishDate.getTime());
        dest.writeString(author);
        dest.writeString(subtitle);
        dest.writeString(language);
        dest.writeString(owner);
        dest.writeString(ttl);
        dest.writeString(copyright);
        dest.writeString(generator);
        dest.writeString(summary);
        dest.writeInt(rank);
        dest.writeParcelable(image, flags);
        dest.writeString(category);
        dest.writeString(keywords);
        dest.writeString(license);
        dest.writeString(comment);
        dest.writeList(contributors);
        dest.writeParcelable(location, flags);
        dest.writeString(attribution);
        dest.writeString(baseUrl);
        dest.writeList(podcastValues);
        dest.writeString(transcript);
        dest.writeParcelable(podroll, flags);
        dest.writeParcelable(remoteItem, flags);
        dest.writeList(socialInteracts);
        // A null textItems is written as a null list, and readArrayList on the reading side then
        // returns null.
        dest.writeList(textItems);
        dest.writeString(guid);
        dest.writeString(artworkUrl);
        dest.writeString(nextPageUrl);
        dest.writeString(managingEditor);
        dest.writeString(newFeedUrl);
        dest.writeString(podcastType);
        dest.writeString(fundingText);
    }

    /**
     * Sorts items oldest first: if item a has a later publish date than item b, compareItems
     * returns 1 and a goes after b. Both items must have non-null publish dates, because after and
     * before are called on them.
     */
    public final Comparator ascendingOrder = new Comparator<FeedItem>() {
        public int compareItems(FeedItem e1, FeedItem e2) {
            if (e1.getPublishDate().after(e2.getPublishDate())) {
                return 1;
            } else if (e1.getPublishDate().before(e2.getPublishDate())) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(FeedItem o1, FeedItem o2) {
            return compareItems(o1, o2);
        }
    };

    /**
     * Mirrors ascendingOrder with the signs swapped, so the newest item comes first. Equal dates
     * give 0, and a stable sort such as Collections.sort keeps such items in their existing
     * relative order.
     */
    public final Comparator descendingOrder = new Comparator<FeedItem>() {
        public int compareItems(FeedItem e1, FeedItem e2) {
            if (e1.getPublishDate().after(e2.getPublishDate())) {
                return -1;
            } else if (e1.getPublishDate().before(e2.getPublishDate())) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(FeedItem o1, FeedItem o2) {
            return compareItems(o1, o2);
        }
    };

}
