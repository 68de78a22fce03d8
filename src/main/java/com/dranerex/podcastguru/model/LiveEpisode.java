/*
 * Models a live podcast item as a Track that can cross process boundaries in a Parcel. It shares
 * Episode's MD5-based ID scheme and its mapping of position and duration onto inherited fields,
 * and it generates the ID lazily from the collection ID and transcript when the ID is unset. Media
 * is resolved for the requested source with no local-file check. getSocketIoValue picks the live
 * value to connect to, and isCurrentlyLive decides liveness from the status and, failing that,
 * from the start time.
 */
package com.dranerex.podcastguru.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.audio.Track;
import com.dranerex.kitchensink.syndication.DefaultLiveFeedItem;
import com.dranerex.kitchensink.syndication.LiveFeedItem;
import com.dranerex.kitchensink.syndication.PodcastLiveValue;

import java.util.List;
import java.util.Objects;

import unnamed.MediaResolver;

public class LiveEpisode extends DefaultLiveFeedItem implements Track, Parcelable {

    private String mEpisodeId;
    private String mLanguage;

    @Override
    public long getPosition() {
        return getPlaybackPosition();
    }

    public void setEpisodeId(String episodeId) {
        this.mEpisodeId = episodeId;
    }

    public LiveEpisode() {
    }

    /**
     * Copies the ID field as it is, so a null ID stays null until the copy is read through
     * getEpisodeId.
     */
    public LiveEpisode(LiveEpisode episode) {
        super(episode);
        this.mEpisodeId = episode.mEpisodeId;
        setPosition(episode.getPosition());
        setExhausted(episode.isComplete());
        setDuration(episode.getDuration());
        mLanguage = episode.mLanguage;
    }

    @Override
    public void setPosition(long position) {
        // Positions above Integer.MAX_VALUE do not survive the int cast.
        setPlaybackPosition((int) position);
    }

    // Generates the episode ID from the collection ID and getTranscript().
    public void generateEpisodeId() {
        // Reuses Episode's digest, so both types derive the same ID from the same inputs.
        mEpisodeId = Episode.computeEpisodeId(getCollectionId(), getTranscript());
    }

    @Override
    public LiveEpisode copy() {
        return new LiveEpisode(this);
    }

    @Override
    public String getId() {
        return getEpisodeId();
    }

    public String getTitle2() {
        return getTitle();
    }

    @Override
    public String getGuid() {
        return getEpisodeId();
    }

    public String getPodcastId() {
        return getCollectionId();
    }

    @Override
    public String getTrackArtUri() {
        return getArtworkUrl();
    }

    @Override
    public void setDuration(long duration) {
        setItunesDurationMillis(duration);
    }

    @Override
    public long getDuration() {
        return getItunesDurationMillis();
    }

    @Override
    public MediaFile getMediaFor(Context context, TrackSource source) {
        MediaResolver mediaResolver = new MediaResolver(context);
        return mediaResolver.resolve(this, source);
    }

    public void setEpisodeGuid(String guid) {
        setPodcastId(guid);
    }

    public String getEpisodeId() {
        if (mEpisodeId == null) generateEpisodeId();
        return mEpisodeId;
    }

    @Override
    public int hashCode() {
        // Hashes the ID field rather than calling getEpisodeId, so generating the ID later changes
        // the hash.
        return Objects.hash(super.hashCode(), mEpisodeId, mLanguage);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LiveEpisode episode = (LiveEpisode) o;
        return Objects.equals(mEpisodeId, episode.mEpisodeId) &&
                Objects.equals(mLanguage, episode.mLanguage);
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Must read in the order that writeToParcel writes: parent data, then ID, then language.
     */
    public LiveEpisode(Parcel in) {
        super(in);
        mEpisodeId = in.readString();
        mLanguage = in.readString();
    }

    public static final Creator<LiveEpisode> CREATOR =
            new Creator<LiveEpisode>() {
                public LiveEpisode createFromParcel(Parcel in) {
                    return new LiveEpisode(in);
                }

                public LiveEpisode[] newArray(int size) {
                    return new LiveEpisode[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Writes the raw field, so an ID that was never generated crosses the Parcel as null and
        // is generated on first read on the other side.
        parcel.writeString(mEpisodeId);
        parcel.writeString(mLanguage);
    }

    public PodcastLiveValue getSocketIoValue() {
        if (getLiveValues() == null) {
            return null;
        }
        // Returns the first value whose protocol is exactly "socket.io" and whose URI is
        // non-empty, or null when the list is null or nothing matches.
        return ((List<PodcastLiveValue>) getLiveValues()).stream()
                .filter(value -> {
                    String protocol = value.getProtocol();
                    String uri = value.getUri();
                    return "socket.io".equals(protocol) && !TextUtils.isEmpty(uri);
                })
                .findFirst()
                .orElse(null);
    }

    /**
     * LIVE and ENDED decide at once; for any other status, a start time one minute in the past
     * gives true, while a null or future start time gives false.
     */
    public boolean isCurrentlyLive() {
        if (getStatus() == LiveFeedItem.LiveStatus.LIVE) {
            return true;
        }
        if (getStatus() == LiveFeedItem.LiveStatus.ENDED) {
            return false;
        }
        // Otherwise the item is live once its start time has been reached.
        return getStartTime() != null && getStartTime().getTime() <= System.currentTimeMillis();
    }
}
