/*
 * Holds one podcast episode's feed data in mutable fields that are filled through setters and add
 * methods and read back through the FeedItem getters. Several getters build their value by falling
 * back across fields. List-valued fields start null and are created on the first add, while list
 * setters store the caller's list object as given. Items cross Android component boundaries as
 * Parcelables: writeToParcel and the Parcel constructor must agree slot for slot, with -1 and NaN
 * standing in for a missing date or Double. equals and hashCode take in every field, and compareTo
 * orders items by publish date, newest first.
 */
package com.dranerex.kitchensink.syndication;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.audio.Track;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Represents an item within a podcast. Each item represents an episode of a podcast.
 */
public class DefaultFeedItem implements FeedItem, Parcelable, Comparable<DefaultFeedItem> {

    private String mAuthorNode;
    private String mTitle;
    private String mLink;
    private String mComments;
    private Date mPubDate;
    /**
     * Backs getGuid, getTranscript and getId, which all return this same value.
     */
    private String mGuid;
    private MediaFile mEnclosure;
    private String mItunesSubTitle;
    private String mItunesSummary;
    private String mDescription;
    private String mContentEncoded;
    private String mCategory;
    /**
     * Zero means no known duration; setPlaybackPosition clamps only when this is non-zero.
     */
    private long mItunesDurationMillis;
    /**
     * isLive tests only this field for null, so any non-null value, even an empty string, makes
     * the item report live.
     */
    private String mTranscriptUrl;
    private String mTranscriptType;
    private String mItunesImage;
    private List<PodcastPerson> mPersons;
    private PodcastLocation mLocation;
    private String mLicenseName;
    private String mLicenseURL;
    /**
     * Null when the feed gives no season number; it is parceled as NaN so that a null value
     * survives the round trip.
     */
    private Double mSeasonNumber;
    private String mSeasonTitle;
    private Double mSeasonEpisodeNumber;
    private String mSeasonEpisodeTitle;
    private String mChaptersUrl;
    private String mChaptersType;
    private List<Soundbite> mSoundbites;
    private boolean mSaved = false;
    private long mPlaybackPosition = 0L;
    /**
     * Reported by isComplete and parceled as an int, 1 or 0.
     */
    private boolean mIsExhausted = false;

    private int mBitRate;

    /**
     * Returned by getCollectionId and written to the parcel in that getter's slot.
     */
    private String mPodcastId;
    private String mCollectionName;
    private List<PodcastValue> mPodcastValues;
    private String mEpisodeType;
    /**
     * Returned by getSummary, and also used by getArtworkUrl when mItunesImage is null or empty.
     */
    private String mAlbumArtUrl;
    private List<AlternateEnclosure> mAlternateEnclosures;
    private List<PodcastSocialInteract> mSocialInteracts;
    /**
     * isDownloaded scans these entries for AI content.
     */
    private List<PodcastText> mTextEntries;


    /**
     * Leaves every list and object field null and every number at zero; callers fill the item
     * through setters and add methods.
     */
    public DefaultFeedItem() {
    }

    /**
     * Strings, the Date, the enclosure and the location are shared with the source item. Each
     * non-null list gets a new ArrayList holding the same elements, so adding to one item's list
     * leaves the other's unchanged. Null lists stay null.
     */
    public DefaultFeedItem(DefaultFeedItem copy) {
        mAuthorNode = copy.mAuthorNode;
        mTitle = copy.mTitle;
        mLink = copy.mLink;
        mComments = copy.mComments;
        mPubDate = copy.mPubDate;
        mGuid = copy.mGuid;
        mEnclosure = copy.mEnclosure;
        mItunesSummary = copy.mItunesSummary;
        mDescription = copy.mDescription;
        mContentEncoded = copy.mContentEncoded;
        mCategory = copy.mCategory;
        mItunesDurationMillis = copy.mItunesDurationMillis;
        mTranscriptUrl = copy.mTranscriptUrl;
        mTranscriptType = copy.mTranscriptType;
        mItunesImage = copy.mItunesImage;
        mItunesSubTitle = copy.mItunesSubTitle;
        mPersons = copy.mPersons != null ? new ArrayList<PodcastPerson>(copy.mPersons) : null;
        mLocation = copy.mLocation;
        mLicenseName = copy.mLicenseName;
        mLicenseURL = copy.mLicenseURL;
        mSeasonNumber = copy.mSeasonNumber;
        mSeasonTitle = copy.mSeasonTitle;
        mSeasonEpisodeNumber = copy.mSeasonEpisodeNumber;
        mSeasonEpisodeTitle = copy.mSeasonEpisodeTitle;
        mEpisodeType = copy.mEpisodeType;
        mChaptersUrl = copy.mChaptersUrl;
        mChaptersType = copy.mChaptersType;
        mSoundbites = copy.mSoundbites;
        mSoundbites = copy.mSoundbites != null ? new ArrayList<Soundbite>(copy.mSoundbites) : null;
        mSaved = copy.mSaved;
        mPlaybackPosition = copy.mPlaybackPosition;
        mIsExhausted = copy.mIsExhausted;
        mBitRate = copy.mBitRate;

        mPodcastId = copy.mPodcastId;
        mCollectionName = copy.mCollectionName;
        mPodcastValues = copy.mPodcastValues != null ? new ArrayList<PodcastValue>(copy.mPodcastValues) : null;
        mAlbumArtUrl = copy.mAlbumArtUrl;
        mAlternateEnclosures =
                copy.mAlternateEnclosures != null ? new ArrayList<AlternateEnclosure>(copy.mAlternateEnclosures) : null;
        mSocialInteracts = copy.mSocialInteracts != null ? new ArrayList<PodcastSocialInteract>(copy.mSocialInteracts) :
                null;
        mTextEntries = copy.mTextEntries != null ? new ArrayList<PodcastText>(copy.mTextEntries) : null;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Any mismatch shifts every later
     * read onto the wrong slot, so both methods must change together.
     */
    @SuppressWarnings("unchecked")
    public DefaultFeedItem(Parcel in) {
        setTitle(in.readString());
        setLink(in.readString());
        setComments(in.readString());
        // -1 is the marker writeToParcel writes for a null publish date, and it is turned back
        // into null here.
        long ms = in.readLong();
        setPublishDate(ms == -1 ? null : new Date(ms));
        setGuid(in.readString());
        setDescription(in.readString());
        setMediaFile(in.readParcelable(MediaFile.class.getClassLoader()));
        setItunesSummary(in.readString());
        setItunesDurationMillis(in.readLong());
        setExhausted(in.readInt() != 0);
        // Runs after setItunesDurationMillis, so the clamp inside setPlaybackPosition uses this
        // item's restored duration rather than 0. For example, duration 60000 with a position of
        // 75000 comes back as 60000.
        setPlaybackPosition(in.readLong());
        setBitRate(in.readInt());
        //Podcast extensions
        setItunesImage(in.readString());
        setItunesSubTitle(in.readString());
        setTranscriptUrl(in.readString());
        setTranscriptType(in.readString());
        // readList appends into the list it is given and leaves it untouched when null was
        // written. So persons, soundbites, podcast values, alternates and social interactions come
        // back as empty lists, never null.
        List<PodcastPerson> persons = new ArrayList<PodcastPerson>();
        in.readList(persons, PodcastPerson.class.getClassLoader());
        setPersons(persons);
        setLocation(in.readParcelable(PodcastLocation.class.getClassLoader()));
        setLicenseName(in.readString());
        setLicenseUrl(in.readString());

        // NaN marks a null Double. When it is read, the setter is skipped and the field keeps its
        // default of null.
        double nullableDouble = in.readDouble();
        if (!Double.isNaN(nullableDouble)) {
            setSeasonNumber(nullableDouble);
        }
        setSeasonTitle(in.readString());
        // Same NaN rule as the season number, applied to the season episode number.
        double priority = in.readDouble();
        if (!Double.isNaN(priority)) {
            setSeasonEpisodeNumber(priority);
        }
        setSeasonEpisodeTitle(in.readString());
        setEpisodeType(in.readString());
        setChaptersUrl(in.readString());
        setChaptersType(in.readString());
        List<Soundbite> soundbites = new ArrayList<Soundbite>();
        in.readList(soundbites, Soundbite.class.getClassLoader());
        setSoundbites(soundbites);

        setCollectionName(in.readString());
        setPodcastId(in.readString());

        List<PodcastValue> podcastValues = new ArrayList<>();
        in.readList(podcastValues, PodcastValue.class.getClassLoader());
        setPodcastValues(podcastValues);

        setAlbumArtUrl(in.readString());

        List<AlternateEnclosure> alternates = new ArrayList<>();
        in.readList(alternates, AlternateEnclosure.class.getClassLoader());
        setAlternateEnclosures(alternates);

        List<PodcastSocialInteract> socialInteracts = new ArrayList<>();
        in.readList(socialInteracts, PodcastSocialInteract.class.getClassLoader());
        setSocialInteracts(socialInteracts);

        // API 33 adds the typed readArrayList overload, and older versions use the untyped one.
        // Unlike readList above, readArrayList returns null when null was written, so mTextEntries
        // can come back null.
        if (Build.VERSION.SDK_INT >= 33) {
            setTextEntries(in.readArrayList(PodcastText.class.getClassLoader(), PodcastText.class));
        } else {
            setTextEntries(
                    in.readArrayList(PodcastText.class.getClassLoader()));
        }
    }

    public String getItunesSubTitle() {
        return mItunesSubTitle;
    }

    /**
     * Uses the iTunes summary first, and if this is empty, falls back to the description.
     *
     * @return {String} author
     */
    @Override
    public String getAuthor() {
        String itunesSummary = mItunesSummary;
        if (!TextUtils.isEmpty(itunesSummary)) {
            return itunesSummary;
        }
        if (!TextUtils.isEmpty(mDescription)) {
            return mDescription;
        }

        // Reached when both the summary and the description are null or empty.
        return null;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * Creates the list on first use. If a list was handed to setSocialInteracts, the new element
     * is added to that same caller-owned object.
     */
    @Override
    public void addSocialInteract(PodcastSocialInteract socialInteract) {
        if (mSocialInteracts == null) {
            mSocialInteracts = new ArrayList<>();
        }
        mSocialInteracts.add(socialInteract);
    }

    @Override
    public Double getSeasonEpisodeNumber() {
        return mSeasonEpisodeNumber;
    }

    @Override
    public String getItunesSummary() {
        return mItunesSummary;
    }

    @Override
    public void setPublishDate(Date date) {
        mPubDate = date;
    }

    /**
     * Returns mGuid; the transcript address is read through getTranscriptUrl instead.
     */
    @Override
    public String getTranscript() {
        return mGuid;
    }

    public long getPlaybackPosition() {
        return mPlaybackPosition;
    }

    @Override
    public void setItunesSubTitle(String itunesSubTitle) {
        mItunesSubTitle = itunesSubTitle;
    }

    @Override
    public void setLicenseUrl(String licenseUrl) {
        mLicenseURL = licenseUrl;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this item, and equals
     * and hashCode with it.
     */
    public List getSoundbites() {
        return mSoundbites;
    }

    @Override
    public void setSeasonNumber(Double seasonNumber) {
        mSeasonNumber = seasonNumber;
    }

    /**
     * Prefer the thumbnail URL if available, otherwise use the album art URL (if any).
     */
    @Override
    public String getArtworkUrl() {
        return !TextUtils.isEmpty(getItunesImage()) ? getItunesImage() : mAlbumArtUrl;
    }

    @Override
    public Date getPublishDate() {
        return mPubDate;
    }

    @Override
    public void setTranscriptUrl(String transcriptUrl) {
        mTranscriptUrl = transcriptUrl;
    }

    public List getTextEntries() {
        return mTextEntries;
    }

    @Override
    public String getTranscriptType() {
        return mTranscriptType;
    }

    /**
     * Returns the album art field, the same value getArtworkUrl falls back to.
     */
    @Override
    public String getSummary() {
        return mAlbumArtUrl;
    }

    @Override
    public void setGuid(String guid) {
        mGuid = guid;
    }

    /**
     * Stores the list as given; later addAlternateEnclosure calls append to that object.
     */
    public void setAlternateEnclosures(List alternateEnclosures) {
        mAlternateEnclosures = alternateEnclosures;
    }

    @Override
    public void setChaptersType(String chaptersType) {
        mChaptersType = chaptersType;
    }

    @Override
    public void setSeasonEpisodeTitle(String seasonEpisodeTitle) {
        mSeasonEpisodeTitle = seasonEpisodeTitle;
    }

    /**
     * Either part is enough. A number of 2.0 with a null title gives true, while a null number
     * with an empty title gives false.
     */
    @Override
    public boolean hasSeason() {
        return mSeasonNumber != null || !TextUtils.isEmpty(mSeasonTitle);
    }

    public void setAuthorNode(String authorNode) {
        mAuthorNode = authorNode;
    }

    @Override
    public void addTextItem(PodcastText text) {
        if (mTextEntries == null) {
            mTextEntries = new ArrayList<>();
        }
        mTextEntries.add(text);
    }

    /**
     * Depends only on whether a transcript URL was ever set to a non-null value.
     */
    @Override
    public boolean isLive() {
        return mTranscriptUrl != null;
    }

    @Override
    public void setComments(String comments) {
        mComments = comments;
    }

    @Override
    public void setLicenseName(String licenseName) {
        mLicenseName = licenseName;
    }

    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    @Override
    public String getSeasonEpisodeTitle() {
        return mSeasonEpisodeTitle;
    }

    public void setPodcastId(String podcastId) {
        mPodcastId = podcastId;
    }

    public void setCollectionName(String collectionName) {
        mCollectionName = collectionName;
    }

    @Override
    public void setItunesImage(String itunesImage) {
        mItunesImage = itunesImage;
    }

    @Override
    public String getSeasonTitle() {
        return mSeasonTitle;
    }

    public void setExhausted(boolean exhausted) {
        mIsExhausted = exhausted;
    }

    @Override
    public void setChaptersUrl(String chaptersUrl) {
        mChaptersUrl = chaptersUrl;
    }

    @Override
    public List getPodcastValues() {
        return mPodcastValues;
    }

    /**
     * Stores the list as given, without copying; addContributor then appends to that same list.
     */
    public void setPersons(List persons) {
        mPersons = persons;
    }

    @Override
    public void addContributor(PodcastPerson owner) {
        if (mPersons == null) {
            mPersons = new ArrayList<>();
        }
        mPersons.add(owner);
    }

    /**
     * With a duration of 60000 ms, a position of 75000 is stored as 60000 and 30000 is kept as is.
     * With a duration of 0, any value is stored unchanged. Only the upper bound is enforced. The
     * clamp uses the duration at the time of the call, so setting the duration later does not
     * re-clamp a stored position.
     */
    public void setPlaybackPosition(long playbackPosition) {
        // Clamp to the known duration, if any
        if (getItunesDurationMillis() != 0 && playbackPosition > getItunesDurationMillis()) {
            mPlaybackPosition = getItunesDurationMillis();
        } else {
            mPlaybackPosition = playbackPosition;
        }
    }

    public void setPodcastValues(List podcastValues) {
        mPodcastValues = podcastValues;
    }

    @Override
    public boolean hasSeasonEpisode() {
        // Same rule as hasSeason, applied to mSeasonEpisodeNumber and mSeasonEpisodeTitle.
        return mSeasonEpisodeNumber != null || !TextUtils.isEmpty(mSeasonEpisodeTitle);
    }

    @Override
    public List getSocialInteracts() {
        return mSocialInteracts;
    }

    @Override
    public String getLicenseUrl() {
        return mLicenseURL;
    }

    /**
     * Content must be non-empty and longer than 10 characters to win. For example, the 9-character
     * "<p>Hi</p>" falls through to the description, then to the iTunes summary, and finally to
     * null.
     */
    @Override
    public String getOwner() {
        if (!TextUtils.isEmpty(mContentEncoded) && mContentEncoded.length() > 10) {
            return mContentEncoded;
        } else if (!TextUtils.isEmpty(mDescription)) {
            return mDescription;
        } else if (!TextUtils.isEmpty(mItunesSummary)) {
            return mItunesSummary;
        }
        return null;
    }

    @Override
    public boolean isComplete() {
        return mIsExhausted;
    }

    /**
     * Both items need a non-null publish date, since getTime is called on each. A later date sorts
     * first: 2000 ms against 1000 ms returns -1. Only the date counts, so two items with equal
     * dates compare as 0 even when equals is false.
     */
    @Override
    public int compareTo(DefaultFeedItem another) {
        if (this.getPublishDate().getTime() > another.getPublishDate().getTime()) {
            return -1;
        } else if (this.getPublishDate().getTime() < another.getPublishDate().getTime()) {
            return 1;
        }
        return 0;
    }

    public void setSaved(boolean saved) {
        mSaved = saved;
    }

    @Override
    public String getGuid() {
        return mGuid;
    }

    @Override
    public void setCategory(String category) {
        mCategory = category;
    }

    public void setSocialInteracts(List socialInteracts) {
        mSocialInteracts = socialInteracts;
    }

    /**
     * True only when the list holds at least one entry whose isAiContent returns true; a null or
     * empty list gives false.
     */
    @Override
    public boolean isDownloaded() {
        return mTextEntries != null && mTextEntries.stream().anyMatch(PodcastText::isAiContent);
    }

    public String getAuthorNode() {
        return mAuthorNode;
    }

    public void setSoundbites(List soundbites) {
        mSoundbites = soundbites;
    }

    @Override
    public void setLocation(PodcastLocation location) {
        mLocation = location;
    }

    /**
     * Zero tells Android that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public void setTextEntries(List textEntries) {
        mTextEntries = textEntries;
    }

    @Override
    public Double getSeasonNumber() {
        return mSeasonNumber;
    }

    /**
     * Playback state is compared along with the feed data, so the same episode at two different
     * positions, or saved versus unsaved, is unequal. The getClass check means an instance of a
     * subclass never equals a DefaultFeedItem.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DefaultFeedItem that = (DefaultFeedItem) o;
        return mItunesDurationMillis == that.mItunesDurationMillis
                && Objects.equals(mAuthorNode, that.mAuthorNode) && Objects.equals(mTitle,
                that.mTitle) && Objects.equals(mLink, that.mLink) && Objects.equals(mComments,
                that.mComments) && Objects.equals(mPubDate, that.mPubDate) && Objects.equals(mGuid,
                that.mGuid) && Objects.equals(mEnclosure, that.mEnclosure) && Objects.equals(mItunesImage, that.mItunesImage) && Objects.equals(mItunesSubTitle, that.mItunesSubTitle) && Objects.equals(mItunesSummary, that.mItunesSummary) && Objects.equals(mDescription, that.mDescription) && Objects.equals(mContentEncoded, that.mContentEncoded) && Objects.equals(mCategory, that.mCategory) && Objects.equals(mTranscriptUrl, that.mTranscriptUrl) && Objects.equals(mTranscriptType, that.mTranscriptType) && Objects.equals(mPersons, that.mPersons) && Objects.equals(mLocation, that.mLocation) && Objects.equals(mLicenseName, that.mLicenseName) && Objects.equals(mLicenseURL, that.mLicenseURL) && Objects.equals(mSeasonNumber, that.mSeasonNumber) && Objects.equals(mSeasonTitle, that.mSeasonTitle) && Objects.equals(mSeasonEpisodeNumber, that.mSeasonEpisodeNumber) && Objects.equals(mSeasonEpisodeTitle, that.mSeasonEpisodeTitle) && Objects.equals(mEpisodeType,
                that.mEpisodeType) && Objects.equals(mChaptersUrl, that.mChaptersUrl) && Objects.equals(mChaptersType, that.mChaptersType) && Objects.equals(mSoundbites, that.mSoundbites) && Objects.equals(mCollectionName, that.mCollectionName) && Objects.equals(mPodcastId, that.mPodcastId) && Objects.equals(mPodcastValues, that.mPodcastValues) && Objects.equals(mAlbumArtUrl, that.mAlbumArtUrl) && mSaved == that.mSaved && mPlaybackPosition == that.mPlaybackPosition && mIsExhausted == that.mIsExhausted && mBitRate == that.mBitRate && Objects.equals(mAlternateEnclosures, that.mAlternateEnclosures) && Objects.equals(mSocialInteracts, that.mSocialInteracts) && Objects.equals(mTextEntries, that.mTextEntries);
    }

    @Override
    public MediaFile getEnclosure() {
        return mEnclosure;
    }

    @Override
    public String getCollectionName() {
        return mCollectionName;
    }

    @Override
    public void addSoundbite(Soundbite soundbite) {
        if (mSoundbites == null) {
            mSoundbites = new ArrayList<>();
        }
        mSoundbites.add(soundbite);
    }

    @Override
    public String getLicenseName() {
        return mLicenseName;
    }

    @Override
    public String getCollectionId() {
        return mPodcastId;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    /**
     * Goes through getTranscript, so it returns mGuid.
     */
    @Override
    public String getId() {
        return getTranscript();
    }

    @Override
    public PodcastLocation getLocation() {
        return mLocation;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getCategory() {
        return mCategory;
    }

    /**
     * Hashes the same fields that equals compares, keeping equal items at equal hashes. Changing
     * any field, a list included, after using the item as a hash key moves it to another bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mAuthorNode, mTitle, mLink, mComments, mPubDate, mGuid, mEnclosure,
                mItunesImage, mItunesSubTitle, mItunesSummary, mDescription, mContentEncoded,
                mCategory, mItunesDurationMillis, mTranscriptUrl, mTranscriptType, mPersons,
                mLocation, mLicenseName, mLicenseURL, mSeasonNumber, mSeasonTitle,
                mSeasonEpisodeNumber, mSeasonEpisodeTitle, mChaptersUrl, mChaptersType,
                mSoundbites, mSaved, mPlaybackPosition, mIsExhausted, mBitRate, mPodcastId,
                mCollectionName, mPodcastValues, mAlbumArtUrl, mAlternateEnclosures,
                mSocialInteracts, mTextEntries, mEpisodeType);
    }

    public long getItunesDurationMillis() {
        return mItunesDurationMillis;
    }

    public String getComments() {
        return mComments;
    }

    /**
     * Ignores both context and source and always returns the single enclosure; alternate
     * enclosures are not consulted.
     */
    @Override
    public MediaFile getMediaFor(Context context, Track.TrackSource source) {
        return getEnclosure();
    }

    @Override
    public List getAlternateEnclosures() {
        return mAlternateEnclosures;
    }

    @Override
    public void setContentEncoded(String contentEncoded) {
        mContentEncoded = contentEncoded;
    }

    public String getChaptersUrl() {
        return mChaptersUrl;
    }

    @Override
    public String getContentEncoded() {
        return mContentEncoded;
    }

    @Override
    public String getItunesImage() {
        return mItunesImage;
    }

    @Override
    public void setSeasonEpisodeNumber(Double seasonEpisodeNumber) {
        mSeasonEpisodeNumber = seasonEpisodeNumber;
    }

    @Override
    public void setTranscriptType(String transcriptType) {
        mTranscriptType = transcriptType;
    }

    @Override
    public String getTranscriptUrl() {
        return mTranscriptUrl;
    }

    /**
     * Creates the list on first use, like the other add methods.
     */
    @Override
    public void addAlternateEnclosure(AlternateEnclosure enclosure) {
        if (mAlternateEnclosures == null) {
            mAlternateEnclosures = new ArrayList<>();
        }
        mAlternateEnclosures.add(enclosure);
    }

    @Override
    public void addPodcastValue(PodcastValue podcastValue) {
        if (mPodcastValues == null) {
            mPodcastValues = new ArrayList<>();
        }
        mPodcastValues.add(podcastValue);
    }

    @Override
    public List getContributors() {
        return mPersons;
    }

    @Override
    public void setMediaFile(MediaFile mediaFile) {
        mEnclosure = mediaFile;
    }

    @Override
    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public void setItunesSummary(String itunesSummary) {
        mItunesSummary = itunesSummary;
    }

    public String getChaptersType() {
        return mChaptersType;
    }

    @Override
    public void setEpisodeType(String episodeType) {
        mEpisodeType = episodeType;
    }

    /**
     * Fields are written in a fixed order that DefaultFeedItem(Parcel) reads back one for one, so
     * adding, removing or reordering a write here needs the same change there. Getter and setter
     * names differ per slot but reach the same field. For example, getTranscript writes mGuid and
     * setGuid reads it back into mGuid. mAuthorNode, mCategory, mContentEncoded and mSaved
     * are not written, so a parceled copy has them at null or false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTitle());
        dest.writeString(getLink());
        dest.writeString(getComments());
        // -1 stands for a null date, and the constructor turns it back into null.
        dest.writeLong(this.getPublishDate() != null ? this.getPublishDate().getTime() : -1);
        dest.writeString(getTranscript());
        dest.writeString(getDescription());
        // A null enclosure is written as a null marker, which readParcelable in the constructor
        // returns as null.
        dest.writeParcelable(getEnclosure(), flags);
        dest.writeString(getItunesSummary());
        dest.writeLong(this.getItunesDurationMillis());
        // isComplete reports mIsExhausted; the constructor reads the value back with a != 0 test.
        dest.writeInt(isComplete() ? 1 : 0);
        dest.writeLong(getPlaybackPosition());
        dest.writeInt(getBitRate());
        //Podcast extensions
        dest.writeString(getItunesImage());
        dest.writeString(getItunesSubTitle());
        dest.writeString(getTranscriptUrl());
        dest.writeString(getTranscriptType());
        // Read back with readList, so a null contributor list is restored as an empty list.
        dest.writeList(getContributors());
        dest.writeParcelable(getLocation(), flags);
        dest.writeString(getLicenseName());
        dest.writeString(getLicenseUrl());
        // NaN pairs with the Double.isNaN check in the constructor, which leaves the field null.
        dest.writeDouble(getSeasonNumber() == null ? Double.NaN : getSeasonNumber());
        dest.writeString(getSeasonTitle());
        dest.writeDouble(getSeasonEpisodeNumber() != null ? getSeasonEpisodeNumber() : Double.NaN);
        dest.writeString(getSeasonEpisodeTitle());
        dest.writeString(getEpisodeType());
        dest.writeString(getChaptersUrl());
        dest.writeString(getChaptersType());
        dest.writeList(getSoundbites());
        // Collection name comes before the id here, and the constructor reads them back in the
        // same order.
        dest.writeString(getCollectionName());
        dest.writeString(getCollectionId());
        dest.writeList(getPodcastValues());
        // These last four fields are written directly rather than through getters, and the
        // constructor reads them back in this same order.
        dest.writeString(mAlbumArtUrl);
        dest.writeList(mAlternateEnclosures);
        dest.writeList(mSocialInteracts);
        // The final slot; the constructor reads it with readArrayList, which can return null.
        dest.writeList(mTextEntries);
    }

    @Override
    public void setAlbumArtUrl(String albumArtUrl) {
        mAlbumArtUrl = albumArtUrl;
    }

    public String getEpisodeType() {
        return mEpisodeType;
    }

    @Override
    public void setLink(String link) {
        mLink = link;
    }

    @Override
    public void setItunesDurationMillis(long itunesDurationMillis) {
        mItunesDurationMillis = itunesDurationMillis;
    }

    @Override
    public void setSeasonTitle(String seasonTitle) {
        mSeasonTitle = seasonTitle;
    }

    /**
     * Android finds this static field by name to rebuild items from a parcel. createFromParcel
     * hands the parcel to the Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<DefaultFeedItem> CREATOR = new Creator<DefaultFeedItem>() {
        @Override
        public DefaultFeedItem createFromParcel(Parcel in) {
            return new DefaultFeedItem(in);
        }

        @Override
        public DefaultFeedItem[] newArray(int size) {
            return new DefaultFeedItem[size];
        }
    };


}
