/*
 * Holds one podcast's feed metadata as public mutable fields with matching accessors, and passes
 * it between Android components through Parcelable, where the Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. mergeFrom fills only blank fields from another
 * instance and reports through the dirty flag whether anything changed; copy makes a partly
 * independent duplicate. Keys carry meaning: keys starting with imported_ or tpi_ are not
 * persistable, and all-digit keys count as iTunes ids. equals and hashCode compare the same subset
 * of fields.
 */
package com.dranerex.podcastguru.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dranerex.kitchensink.syndication.PodcastLocation;
import com.dranerex.kitchensink.syndication.PodcastPerson;
import com.dranerex.kitchensink.syndication.PodcastSocialInteract;
import com.dranerex.kitchensink.syndication.PodcastText;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.Podroll;
import com.dranerex.kitchensink.syndication.RemoteItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import unnamed.FeedIds;
import unnamed.HttpUtils;
import unnamed.UrlNormalizer;

public class Podcast implements Parcelable {

    public String key;
    public String name;
    public String author;
    public String copyright;
    public String description;
    public String title;
    public String owner;
    public String feedUrl;
    public String imageUrl;
    public String websiteUrl;
    public String artworkUrl;
    public String genre;
    public String language;
    public String category;
    public String license;
    public String keywords;
    public String publisher;
    public Date pubDate;
    public String guid;
    /**
     * A per-instance empty list that getMedia returns; equals and hashCode compare it too.
     */
    public final ArrayList EMPTY_EPISODE_LISTS = new ArrayList<>();
    public long lastFetch;
    public String etag;
    /**
     * -1 marks an unset position: mergeFrom fills position only while it is -1, and
     * PositionComparator sorts -1 ahead of any non-negative position.
     */
    public int position = -1;
    public List<PodcastPerson> people;

    public PodcastLocation location;
    public List<PodcastValue> valueSplits;
    public List<PodcastSocialInteract> socialInteracts;
    public List<PodcastText> texts;

    public String funding;
    public String chaptersUrl;
    public Podroll podroll;
    public RemoteItem remoteItem;

    /**
     * Set by mergeFrom when a field was filled; writeToParcel does not write it, so an unparceled
     * podcast starts with false.
     */
    public transient boolean dirty;

    public Podcast() {
    }

    /**
     * A null key is not persistable; otherwise only the two prefixes reject a key, e.g.
     * "imported_-512" fails and "123456" passes.
     */
    public static boolean isPersistable(String key) {
        return (key != null && !key.startsWith("imported_")
                && !key.startsWith("tpi_"));
    }

    /**
     * Must mirror writeToParcel field for field; inserting or reordering one read shifts every
     * later value.
     */
    public Podcast(Parcel in) {
        key = in.readString();
        name = in.readString();
        author = in.readString();
        copyright = in.readString();
        description = in.readString();
        title = in.readString();
        owner = in.readString();
        feedUrl = in.readString();
        imageUrl = in.readString();
        websiteUrl = in.readString();
        artworkUrl = in.readString();
        genre = in.readString();
        language = in.readString();
        category = in.readString();
        license = in.readString();
        keywords = in.readString();
        publisher = in.readString();
        long dateMillis = in.readLong();
        // writeToParcel stores 0 for a null date, so any non-positive value becomes null here,
        // including a date at or before the epoch.
        if (dateMillis > 0) {
            this.pubDate = new Date(dateMillis);
        }
        lastFetch = in.readLong();
        etag = in.readString();
        position = in.readInt();
        // Each list is allocated before readList fills it, so people, valueSplits and
        // socialInteracts are never null after unparceling, even when they were null on the
        // writing side.
        people = new ArrayList<>();
        in.readList(people, PodcastPerson.class.getClassLoader());
        location = in.readParcelable(PodcastLocation.class.getClassLoader());
        guid = in.readString();
        funding = in.readString();
        valueSplits = new ArrayList<>();
        in.readList(valueSplits, PodcastValue.class.getClassLoader());
        chaptersUrl = in.readString();
        podroll = in.readParcelable(Podroll.class.getClassLoader());
        remoteItem = in.readParcelable(RemoteItem.class.getClassLoader());
        socialInteracts = new ArrayList<>();
        in.readList(socialInteracts, PodcastSocialInteract.class.getClassLoader());
        // From API level 33 the overload that also takes the element class is used; earlier levels
        // only have the untyped one. Unlike the other lists, texts is assigned the returned list
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            texts = in.readArrayList(PodcastText.class.getClassLoader(), PodcastText.class);
        } else {
            texts = in.readArrayList(PodcastText.class.getClassLoader());
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        // This order is the layout the Parcel constructor reads back; dirty is left out.
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(copyright);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(owner);
        dest.writeString(feedUrl);
        dest.writeString(imageUrl);
        dest.writeString(websiteUrl);
        dest.writeString(artworkUrl);
        dest.writeString(genre);
        dest.writeString(language);
        dest.writeString(category);
        dest.writeString(license);
        dest.writeString(keywords);
        dest.writeString(publisher);
        // Null dates go out as 0, which the reader turns back into null.
        dest.writeLong(pubDate != null ? pubDate.getTime() : 0L);
        dest.writeLong(lastFetch);
        dest.writeString(etag);
        dest.writeInt(position);
        dest.writeList(people);
        dest.writeParcelable(location, parcelableFlags);
        dest.writeString(guid);
        dest.writeString(funding);
        dest.writeList(valueSplits);
        dest.writeString(chaptersUrl);
        dest.writeParcelable(podroll, parcelableFlags);
        dest.writeParcelable(remoteItem, parcelableFlags);
        dest.writeList(socialInteracts);
        dest.writeList(texts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild Podcast instances and arrays from a Parcel by way of the Parcel
     * constructor.
     */
    public static final Creator<Podcast> CREATOR = new Creator<Podcast>() {
        @Override
        public Podcast createFromParcel(Parcel in) {
            return new Podcast(in);
        }

        @Override
        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }
    };

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /** Returns the feed URL without protocol and trailing slashes, normalized */
    public String getNormalizedFeedUrl() {
        if (TextUtils.isEmpty(feedUrl)) {
            return null;
        }
        String url = feedUrl.toLowerCase(Locale.ROOT);
        if (url.startsWith("http://")) {
            url = feedUrl.substring("http://".length());
        } else if (url.startsWith("https://")) {
            url = feedUrl.substring("https://".length());
        } else {
            url = feedUrl;
        }
        // Strips every trailing slash, not just one; a URL that is only slashes after the scheme
        // ends up empty.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length()-1);
        }
        url = UrlNormalizer.normalize(UrlNormalizer.options, url).toString();
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String url) {
        this.websiteUrl = url;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public long getLastFetch() {
        return lastFetch;
    }

    public void setLastFetch(long lastFetch) {
        this.lastFetch = lastFetch;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Orders podcasts by ascending position, so unset entries (-1) come before placed ones;
     * compare delegates to compareByPosition.
     */
    public static class PositionComparator implements Comparator<Podcast> {
        @Override
        public int compare(com.dranerex.podcastguru.model.Podcast lhs, com.dranerex.podcastguru.model.Podcast rhs) {
            return compareByPosition(lhs, rhs);
        }

        public int compareByPosition(com.dranerex.podcastguru.model.Podcast lhs, com.dranerex.podcastguru.model.Podcast rhs) {
            // Integer.compare avoids the overflow that subtracting two ints could cause with
            // extreme positions.
            return Integer.compare(lhs.getPosition(), rhs.getPosition());
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public static boolean isITunesId(String key) {
        // matches needs the whole key to be digits: "917918570" is true, while "" and "id917" are
        // false.
        return key != null && key.matches("\\d+");
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public List<PodcastPerson> getPeople() {
        return people;
    }

    public void setPeople(List<PodcastPerson> people) {
        this.people = people;
    }

    public PodcastLocation getLocation() {
        return location;
    }

    public void setLocation(PodcastLocation location) {
        this.location = location;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Returns the first non-empty value in the order description, keywords, artworkUrl,
     * websiteUrl, imageUrl, and null when all are empty; name and title are not consulted.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(description)) {
            return description;
        }
        if (!TextUtils.isEmpty(keywords)) {
            return keywords;
        }
        if (!TextUtils.isEmpty(artworkUrl)) {
            return artworkUrl;
        }
        if (!TextUtils.isEmpty(websiteUrl)) {
            return websiteUrl;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }
        return null;
    }

    public void setFunding(String funding) {
        this.funding = funding;
    }

    /**
     * Returns this instance's EMPTY_EPISODE_LISTS, the same list object on every call.
     */
    public List getMedia() {
        return EMPTY_EPISODE_LISTS;
    }

    public String getFunding() {
        return funding;
    }

    public List<PodcastValue> getValueSplits() {
        return valueSplits;
    }

    public void setValueSplits(List<PodcastValue> valueSplits) {
        this.valueSplits = valueSplits;
    }

    public List<PodcastText> getTexts() {
        return texts;
    }

    public void setTexts(List<PodcastText> texts) {
        this.texts = texts;
    }

    public void setChaptersUrl(String chaptersUrl) {
        this.chaptersUrl = chaptersUrl;
    }

    public String getChaptersUrl() {
        return chaptersUrl;
    }

    public void setImportedKey(String url) {
        // Builds the key from the hash code of the string HttpUtils.removeUserInfo returns; the
        // imported_ prefix makes isPersistable reject the key. String hash codes can be negative,
        // giving keys such as "imported_-42".
        setKey("imported_" + HttpUtils.removeUserInfo(url).hashCode());
    }

    public Podroll getPodroll() {
        return podroll;
    }

    public void setPodroll(Podroll podroll) {
        this.podroll = podroll;
    }

    public String getFeedId() {
        // Derived from feedUrl on each call rather than stored, so it follows any later
        // setFeedUrl.
        return FeedIds.fromUrl(feedUrl);
    }

    public RemoteItem getRemoteItem() {
        return remoteItem;
    }

    public void setRemoteItem(RemoteItem remoteItem) {
        this.remoteItem = remoteItem;
    }

    public boolean hasValueSplits() {
        return valueSplits != null && !valueSplits.isEmpty();
    }

    public void setSocialInteracts(List<PodcastSocialInteract> socialInteracts) {
        this.socialInteracts = socialInteracts;
    }

    public List<PodcastSocialInteract> getSocialInteracts() {
        return socialInteracts;
    }

    public boolean hasSocialInteracts() {
        return socialInteracts != null && !socialInteracts.isEmpty();
    }

    public PodcastValue getFirstValue() {
        if (valueSplits == null ) {
            return null;
        } else {
            // Takes the first split, in list order, whose isLightningValid is true; returns null
            // when the list is empty or has no such entry.
            return valueSplits.stream().filter(PodcastValue::isLightningValid).findFirst().orElse(null);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Podcast podcast = (Podcast) o;
        return Objects.equals(key, podcast.key) && Objects.equals(title, podcast.title)
                && Objects.equals(owner, podcast.owner)
                && Objects.equals(feedUrl, podcast.feedUrl)
                && Objects.equals(imageUrl, podcast.imageUrl)
                && Objects.equals(websiteUrl, podcast.websiteUrl)
                && Objects.equals(artworkUrl, podcast.artworkUrl) && Objects.equals(genre, podcast.genre)
                && Objects.equals(language, podcast.language) && Objects.equals(category, podcast.category)
                && Objects.equals(license, podcast.license) && Objects.equals(keywords, podcast.keywords)
                && Objects.equals(publisher, podcast.publisher) && Objects.equals(EMPTY_EPISODE_LISTS, podcast.EMPTY_EPISODE_LISTS)
                && Objects.equals(String.valueOf(position), String.valueOf(podcast.position))
                && Objects.equals(author, podcast.author) && Objects.equals(name, podcast.name)
                && Objects.equals(etag, podcast.etag)
                && Objects.equals(people, podcast.people)
                && Objects.equals(location, podcast.location)
                && Objects.equals(guid, podcast.guid)
                && Objects.equals(funding, podcast.funding)
                && Objects.equals(valueSplits, podcast.valueSplits)
                && Objects.equals(chaptersUrl, podcast.chaptersUrl)
                && Objects.equals(podroll, podcast.podroll)
                && Objects.equals(remoteItem, podcast.remoteItem)
                && Objects.equals(socialInteracts, podcast.socialInteracts)
                && Objects.equals(texts, podcast.texts);
    }

    @Override
    public int hashCode() {
        // The field list must stay in step with equals so that equal podcasts hash alike.
        return Objects.hash(key, title, owner, feedUrl, imageUrl, websiteUrl, artworkUrl, genre, language,
                category, license, keywords, publisher, EMPTY_EPISODE_LISTS, position, author, name, etag,
                people, location, guid, funding, valueSplits, chaptersUrl, podroll, remoteItem,
                socialInteracts, texts);
    }

    public String getFeedUrlHash() {
        if (TextUtils.isEmpty(feedUrl)) {
            return null;
        }
        return new String(Hex.encodeHex(DigestUtils.md5(feedUrl)));
    }

    /**
     * Copies strings and primitives by value. people, socialInteracts and texts get new lists that
     * hold the same elements. valueSplits is copied element by element through PodcastValue::copy.
     * pubDate, location, podroll and remoteItem are shared with the source.
     */
    public Podcast copy() {
        Podcast copy = new Podcast();
        copy.key = key;
        copy.name = name;
        copy.author = author;
        copy.copyright = copyright;
        copy.description = description;
        copy.title = title;
        copy.owner = owner;
        copy.feedUrl = feedUrl;
        copy.imageUrl = imageUrl;
        copy.websiteUrl = websiteUrl;
        copy.artworkUrl = artworkUrl;
        copy.genre = genre;
        copy.language = language;
        copy.category = category;
        copy.license = license;
        copy.keywords = keywords;
        copy.publisher = publisher;
        copy.pubDate = pubDate;
        copy.lastFetch = lastFetch;
        copy.etag = etag;
        copy.position = position;
        if (people != null) {
            copy.people = new ArrayList<>(people);
        }
        copy.location = location;
        copy.guid = guid;
        copy.funding = funding;
        if (valueSplits != null) {
            copy.valueSplits = valueSplits.stream().map(PodcastValue::copy).collect(Collectors.toList());
        }
        copy.chaptersUrl = chaptersUrl;
        copy.podroll = podroll;
        copy.remoteItem = remoteItem;
        // The flag is carried over, so a copy taken right after a merge that changed fields still
        // reports isDirty true.
        copy.dirty = dirty;
        if (socialInteracts != null) {
            copy.socialInteracts = new ArrayList<>(socialInteracts);
        }
        if (texts != null) {
            copy.texts = new ArrayList<>(texts);
        }
        return copy;
    }

    public boolean hasPeople() {
        return people != null && !people.isEmpty();
    }

    public boolean hasLocation() {
        // A location whose isEmpty is true counts as absent, so mergeFrom may replace it.
        return location != null && !location.isEmpty();
    }

    public boolean hasTranscripts() {
        // True only if at least one text reports isAiContent; texts that are present but contain
        // no such entry give false while hasTexts is true.
        return texts != null && texts.stream().anyMatch(PodcastText::isAiContent);
    }

    public boolean hasPodroll() {
        return podroll != null && !podroll.isEmpty();
    }

    public boolean hasTexts() {
        return texts != null && !texts.isEmpty();
    }


    /**
     * Fills each blank field of this podcast from other and never overwrites a field that already
     * has a value; key and pubDate are not merged. Strings are blank when null or empty, lastFetch
     * when not positive, position when -1, and lists and objects per their has methods. Lists and
     * objects are taken by reference, not copied. Example: title "" with other title "Show" gives
     * title "Show" and returns true; if nothing is blank it returns false. other must not be null.
     */
    public boolean mergeFrom(Podcast other) {
        // Reset first so the return value reflects only this merge, not changes flagged earlier.
        setDirty(false);
        if (TextUtils.isEmpty(getTitle()) && !TextUtils.isEmpty(other.getTitle())) {
            setTitle(other.getTitle());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getOwner()) && !TextUtils.isEmpty(other.getOwner())) {
            setOwner(other.getOwner());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getFeedUrl()) && !TextUtils.isEmpty(other.getFeedUrl())) {
            setFeedUrl(other.getFeedUrl());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getImageUrl()) && !TextUtils.isEmpty(other.getImageUrl())) {
            setImageUrl(other.getImageUrl());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getWebsiteUrl()) && !TextUtils.isEmpty(other.getWebsiteUrl())) {
            setWebsiteUrl(other.getWebsiteUrl());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getArtworkUrl()) && !TextUtils.isEmpty(other.getArtworkUrl())) {
            setArtworkUrl(other.getArtworkUrl());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getGenre()) && !TextUtils.isEmpty(other.getGenre())) {
            setGenre(other.getGenre());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getLanguage()) && !TextUtils.isEmpty(other.getLanguage())) {
            setLanguage(other.getLanguage());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getCategory()) && !TextUtils.isEmpty(other.getCategory())) {
            setCategory(other.getCategory());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getLicense()) && !TextUtils.isEmpty(other.getLicense())) {
            setLicense(other.getLicense());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getKeywords()) && !TextUtils.isEmpty(other.getKeywords())) {
            setKeywords(other.getKeywords());
            setDirty(true);
        }
        if (getLastFetch() <= 0 && other.getLastFetch() > 0 ) {
            setLastFetch(other.getLastFetch());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getPublisher()) && !TextUtils.isEmpty(other.getPublisher())) {
            setPublisher(other.getPublisher());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getEtag()) && !TextUtils.isEmpty(other.getEtag())) {
            setEtag(other.getEtag());
            setDirty(true);
        }
        if (getPosition() == -1 && other.getPosition() != -1) {
            setPosition(other.getPosition());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getName()) && !TextUtils.isEmpty(other.getName())) {
            setName(other.getName());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getAuthor()) && !TextUtils.isEmpty(other.getAuthor())) {
            setAuthor(other.getAuthor());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getCopyright()) && !TextUtils.isEmpty(other.getCopyright())) {
            setCopyright(other.getCopyright());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getDescription()) && !TextUtils.isEmpty(other.getDescription())) {
            setDescription(other.getDescription());
            setDirty(true);
        }
        if (!hasPeople() && other.hasPeople()) {
            setPeople(other.getPeople());
            setDirty(true);
        }
        if (!hasLocation() && other.hasLocation()) {
            setLocation(other.getLocation());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getGuid()) && !TextUtils.isEmpty(other.getGuid())) {
            setGuid(other.getGuid());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getFunding()) && !TextUtils.isEmpty(other.getFunding())) {
            setFunding(other.getFunding());
            setDirty(true);
        }
        if (!hasValueSplits() && other.hasValueSplits()) {
            setValueSplits(other.getValueSplits());
            setDirty(true);
        }
        if (TextUtils.isEmpty(getChaptersUrl()) && !TextUtils.isEmpty(other.getChaptersUrl())) {
            setChaptersUrl(other.getChaptersUrl());
            setDirty(true);
        }
        if (!hasPodroll() && other.hasPodroll()) {
            setPodroll(other.getPodroll());
            setDirty(true);
        }
        // remoteItem has no emptiness check; only null counts as missing.
        if (getRemoteItem() == null && other.getRemoteItem() != null) {
            setRemoteItem(other.getRemoteItem());
            setDirty(true);
        }
        if (!hasSocialInteracts() && other.hasSocialInteracts()) {
            setSocialInteracts(other.getSocialInteracts());
            setDirty(true);
        }
        if (!hasTexts() && other.hasTexts()) {
            setTexts(other.getTexts());
            setDirty(true);
        }
        return isDirty();
    }
}
