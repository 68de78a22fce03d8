/*
 * Describes one episode in a feed: its text metadata, media enclosures, season and episode
 * numbering, and podcast namespace tags such as values, people, location and social interactions.
 * Implementations are Parcelable so items can travel alongside a Feed. Both default methods derive
 * their answers from getPodcastValues alone.
 */
package com.dranerex.kitchensink.syndication;

import android.content.Context;
import android.os.Parcelable;

import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.audio.Track;

import java.util.Date;
import java.util.List;

public interface FeedItem extends Parcelable {

    String getTitle();
    void setTitle(String title);

    String getItunesSummary();
    void setItunesSubTitle(String itunesSubTitle);

    String getAuthor();
    String getArtworkUrl();
    void setTranscriptUrl(String transcriptUrl);

    Date getPublishDate();
    void setPublishDate(Date date);

    Double getSeasonEpisodeNumber();
    void setSeasonNumber(Double seasonNumber);

    String getLicenseUrl();
    void setLicenseUrl(String licenseUrl);

    String getSeasonEpisodeTitle();
    void setItunesImage(String itunesImage);

    String getItunesImage();
    void setItunesSummary(String itunesSummary);

    String getDescription();

    void setLink(String link);

    void setDescription(String description);

    MediaFile getEnclosure();

    void setMediaFile(MediaFile mediaFile);

    void setItunesDurationMillis(long itunesDurationMillis);

    String getTranscriptUrl();

    void setSeasonTitle(String seasonTitle);

    MediaFile getMediaFor(Context context, Track.TrackSource source);

    String getId();

    void setAlbumArtUrl(String albumArtUrl);

    String getCollectionId();

    void setChaptersUrl(String chaptersUrl);

    boolean hasSeason();

    boolean hasSeasonEpisode();

    String getContentEncoded();

    void setTranscriptType(String transcriptType);

    boolean isDownloaded();

    List getAlternateEnclosures();

    void addAlternateEnclosure(AlternateEnclosure enclosure);

    List getPodcastValues();

    void addPodcastValue(PodcastValue value);

    /**
     * True only when the list exists and has at least one entry; an empty list counts the same as
     * null.
     */
    default boolean hasPodcastValues() {
        return getPodcastValues() != null && !getPodcastValues().isEmpty();
    }

    /**
     * Get the first podcast:value that passes the lightning check, or null if there are none
     */
    default PodcastValue getPodcastValue() {
        if (getPodcastValues() == null) {
            return null;
        }
        // The raw list forces the casts. Entries are checked in list order, so when two values
        // pass isLightningValid the earlier one is returned.
        return (PodcastValue) getPodcastValues().stream().filter(value -> ((PodcastValue) value).isLightningValid()).findFirst().orElse(null);
    }

    void setGuid(String guid);

    String getTranscript();

    boolean isLive();

    String getLicenseName();

    void setLicenseName(String licenseName);

    PodcastLocation getLocation();

    void setLocation(PodcastLocation podcastLocation);

    List getContributors();

    void addContributor(PodcastPerson contributor);

    List getSocialInteracts();

    void addSocialInteract(PodcastSocialInteract interact);

    void setSeasonEpisodeTitle(String seasonEpisodeTitle);
    String getSummary();

    void addTextItem(PodcastText text);

    void addSoundbite(Soundbite soundbite);

    String getTranscriptType();

    void setChaptersType(String chaptersType);

    void setComments(String comments);

    String getSeasonTitle();

    String getOwner();

    boolean isComplete();

    void setCategory(String category);

    String getGuid();

    String getCollectionName();

    void setContentEncoded(String contentEncoded);

    void setEpisodeType(String episodeType);

    Double getSeasonNumber();

    void setSeasonEpisodeNumber(Double seasonEpisodeNumber);
}
