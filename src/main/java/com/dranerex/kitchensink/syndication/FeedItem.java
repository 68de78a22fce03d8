package com.dranerex.kitchensink.syndication;

import android.content.Context;
import android.os.Parcelable;

import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.audio.Track;

import java.util.Date;
import java.util.List;

/**
 * One entry of a feed. Items are Parcelable, so each implementation defines its own parcel layout.
 */
public interface FeedItem extends Parcelable {

    String getTitle();
    void setTitle(String title);

    String getItunesSummary();
    void setLink(String link);

    String getAuthor();
    String getSubtitle();
    void setSubtitle(String subtitle);

    Date getPublishDate();
    void setPublishDate(Date date);

    Double getSeasonEpisodeNumber();
    void setDuration(Double seconds);

    String getLicenseUrl();
    void setBaseUrl(String baseUrl);

    String getSeasonEpisodeTitle();
    void setImageUrl(String url);

    String getThumbnailUrl();
    void setThumbnailUrl(String url);

    String getDescription();

    void setDescription(String description);

    void setEnclosureUrl(String url);

    MediaFile getEnclosure();

    void setMediaFile(MediaFile mediaFile);

    void setLength(long length);

    String getTranscriptUrl();

    void setMediaType(String mediaType);

    MediaFile getMediaFor(Context context, Track.TrackSource source);

    String getId();

    void setId(String id);

    String getCollectionId();

    void setKeywords(String keywords);

    boolean isExplicit();

    boolean isPlayable();

    String getContentEncoded();

    void setEpisodeType(String episodeType);

    boolean isDownloaded();

    List getAlternateEnclosures();

    void addAlternateEnclosure(AlternateEnclosure enclosure);

    List getPodcastValues();

    void addPodcastValue(PodcastValue value);

    /**
     * True when the list exists and has at least one element. A list whose values all fail the
     * lightning check still counts.
     */
    default boolean hasPodcastValues() {
        return getPodcastValues() != null && !getPodcastValues().isEmpty();
    }

    /**
     * Get the first podcast:value that passes the lightning check, or null if there are none
     */
    default PodcastValue getPodcastValue() {
        // Guards the stream call below, which would throw on a null list.
        if (getPodcastValues() == null) {
            return null;
        }
        // The list is raw, so each element is cast, and an element of another type throws
        // ClassCastException. List order decides which valid value wins.
        return (PodcastValue) getPodcastValues().stream().filter(value -> ((PodcastValue) value).isLightningValid()).findFirst().orElse(null);
    }

    void setTranscript(String transcript);

    String getTranscript();

    boolean isLive();

    String getLicenseName();

    void setAttribution(String attribution);

    PodcastLocation getLocation();

    void setLocation(PodcastLocation podcastLocation);

    List getContributors();

    void addContributor(PodcastPerson contributor);

    List getSocialInteracts();

    void addSocialInteract(PodcastSocialInteract interact);

    void setSummary(String summary);
    String getSummary();

    void addTextItem(PodcastText text);

    void addSoundbite(Soundbite soundbite);

    String getTranscriptType();

    void setLanguage(String language);

    void setCopyright(String copyright);

    String getSeasonTitle();

    String getOwner();

    boolean isComplete();

    void setGuid(String guid);

    String getGuid();

    String getCollectionName();

    void setOwner(String owner);

    void setIdentifier(String identifier);

    Double getSeasonNumber();

    void setPriority(Double priority);
}
