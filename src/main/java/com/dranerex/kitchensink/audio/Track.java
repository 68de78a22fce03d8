package com.dranerex.kitchensink.audio;

import android.content.Context;

/**
 * A track of audio that the player can play.
 */
public interface Track {
    /**
     * AudioCache asks for DOWNLOAD to fetch a track and checks both DOWNLOAD and STREAMING for
     * video.
     */
    enum TrackSource {PLAYING, STREAMING, DOWNLOAD }
    String getGuid();

    MediaFile getMediaFor(Context ctx, TrackSource trackSource);

    String getTitle();

    String getSummary();

    String getDescription();

    String getCollectionId();

    String getCollectionName();

    String getTrackArtUri();

    long getDuration();

    void setDuration(final long durationMs);

    long getPosition();

    void setPosition(long pos);

    MediaFile getEnclosure();

    /**
     * The chapters url; tracks without chapters have none.
     */
    default String getChaptersUrl() {
        return null;
    }

    /**
     * The chapters document type.
     */
    default String getChaptersType() {
        return null;
    }

    /**
     * BasicAudioTrack's copy shares its MediaFile.
     */
    Track copy();
}
