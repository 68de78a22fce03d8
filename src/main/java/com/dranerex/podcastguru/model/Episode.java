/*
 * Models a podcast episode as a feed item that can be played as a Track and passed between
 * components in a Parcel. Its ID is an MD5 hex digest of podcast and episode identifiers, filled
 * in lazily when still unset, and both getId and getGuid return it. Playback position and duration
 * are mapped onto the inherited playback-position and iTunes-duration fields. Media lookup prefers
 * a downloaded file when playing. The deleted and favorite flags and the language take part in
 * equals and hashCode, and are written to the Parcel after the parent's data.
 */
package com.dranerex.podcastguru.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.audio.Track;
import com.dranerex.kitchensink.syndication.DefaultFeedItem;

import java.io.File;
import java.util.Objects;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import unnamed.DownloadPaths;
import unnamed.EpisodeTemplateExpander;
import unnamed.MediaResolver;

public class Episode extends DefaultFeedItem implements Track, Parcelable {


    private boolean mWasDeleted;
    /**
     * Stays null until it is set or first read through getEpisodeId, which fills it from
     * generateEpisodeId.
     */
    private String mEpisodeId;
    private boolean mIsFavorite;
    private String mLanguage;

    @Override
    public long getPosition() {
        return getPlaybackPosition();
    }

    public void setEpisodeId(String episodeId) {
        this.mEpisodeId = episodeId;
    }

    public Episode() {
    }

    /**
     * Position, completion and duration go through the overridden setters, so they land in the
     * same inherited fields that the getters read.
     */
    public Episode(Episode episode) {
        super(episode);
        this.mEpisodeId = episode.mEpisodeId;
        this.mWasDeleted = episode.mWasDeleted;
        this.mIsFavorite = episode.mIsFavorite;
        setPosition(episode.getPosition());
        setExhausted(episode.isComplete());
        setDuration(episode.getDuration());
        mLanguage = episode.mLanguage;
    }

    /**
     * The ID is computed here from the arguments, whereas generateEpisodeId uses getCollectionId
     * and getTranscript; getGuid returns this ID, not the value passed to setGuid.
     */
    public Episode(String remoteId, String podcastId) {
        super();
        setGuid(remoteId);
        setPodcastId(podcastId);
        mEpisodeId = computeEpisodeId(podcastId, remoteId);
    }

    @Override
    public void setPosition(long position) {
        // Positions above Integer.MAX_VALUE do not survive the int cast.
        setPlaybackPosition((int) position);
    }

    public String expandTemplate(String template) {
        return EpisodeTemplateExpander.expand(template, this);
    }

    // Hex-encoded MD5 of "<podcastId>_<episodeId>".
    public static String computeEpisodeId(String podcastId, String episodeId) {
        // For podcastId "p1" and episodeId "e9" the digest input is "p1_e9" and the result is 32
        // lowercase hex characters; a null argument is concatenated as the text "null".
        return new String(Hex.encodeHex(DigestUtils.md5(podcastId + "_" + episodeId)));
    }

    // Generates the episode ID from the collection ID and getTranscript().
    public void generateEpisodeId() {
        mEpisodeId = computeEpisodeId(getCollectionId(), getTranscript());
    }

    @Override
    public Episode copy() {
        return new Episode(this);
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
        if (source == TrackSource.PLAYING) {
            File episodeFile = DownloadPaths.getEpisodeFile(context, this);
            // Only a readable, non-empty local file counts; otherwise the source is resolved as
            // given.
            if (episodeFile.exists() && episodeFile.canRead() && (episodeFile.length() > 0)) {
                // Play the downloaded file, reusing the media info of the download source.
                String path = episodeFile.getPath();
                // The DOWNLOAD source is resolved only to borrow its MIME type and headers; the
                // local file path replaces its location.
                MediaFile file = mediaResolver.resolve(this, TrackSource.DOWNLOAD);
                return new MediaFile(path, file.getMimeType(), file.getHeaders());
            }
            // Fall through, we don't have an episodeFile or it is not readable.
        }
        return mediaResolver.resolve(this, source);
    }

    public void setEpisodeGuid(String guid) {
        // Stores the given value as the podcast ID.
        setPodcastId(guid);
    }

    public String getEpisodeId() {
        if (mEpisodeId == null) generateEpisodeId();
        return mEpisodeId;
    }



    @Override
    public int hashCode() {
        // Uses the ID field directly, so an episode whose ID has not yet been generated can differ
        // in hash and equality from a copy whose ID has.
        return Objects.hash(super.hashCode(), mEpisodeId, mWasDeleted, mIsFavorite, mLanguage);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        Episode episode = (Episode) o;
        return mWasDeleted == episode.mWasDeleted &&
                mIsFavorite == episode.mIsFavorite &&
                Objects.equals(mEpisodeId, episode.mEpisodeId) &&
                Objects.equals(mLanguage, episode.mLanguage);
    }

    public boolean isWasDeleted() {
        return mWasDeleted;
    }

    public void setWasDeleted(boolean wasDeleted) {
        this.mWasDeleted = wasDeleted;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean favorite) {
        this.mIsFavorite = favorite;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Reads must follow the order that writeToParcel uses: parent data, then ID, deleted flag,
     * favorite flag and language, with the flags stored as 1 or 0.
     */
    public Episode(Parcel in) {
        super(in);
        setEpisodeId(in.readString());
        setWasDeleted(in.readInt() != 0);
        setFavorite(in.readInt() != 0);
        setLanguage(in.readString());
    }

    public static final Creator<Episode> CREATOR =
            new Creator<Episode>() {
                public Episode createFromParcel(Parcel in) {
                    return new Episode(in);
                }

                public Episode[] newArray(int size) {
                    return new Episode[size];
                }
            };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // getEpisodeId generates a missing ID first, so the parceled copy always carries one.
        parcel.writeString(getEpisodeId());
        parcel.writeInt(isWasDeleted() ? 1 : 0);
        parcel.writeInt(isFavorite() ? 1 : 0);
        parcel.writeString(mLanguage);
    }
}
