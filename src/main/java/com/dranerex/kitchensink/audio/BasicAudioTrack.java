/*
 * Holds the metadata of one playable audio track in plain fields, which are filled through setters
 * and read through the Track getters. It can be duplicated with copy() and written to or rebuilt
 * from a Parcel so it can pass between Android components. Every media request returns the single
 * enclosure, whatever source is asked for.
 */
package com.dranerex.kitchensink.audio;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A "descriptor" of an audio file that you can play. This class implements the Track interface
 * which will be used by APIs in this library.
 */
public class BasicAudioTrack implements Track, Parcelable {
    private String mGuid;
    private MediaFile mEnclosure;
    private String mTrackTitle;
    private long mDuration;
    private long mPosition;
    private String mCollectionId;
    private String mCollectionName;
    private String mTrackArtURI;

    // Copy constructor
    public BasicAudioTrack(BasicAudioTrack src) {
        this.mGuid = src.mGuid;
        // The MediaFile reference is shared rather than duplicated, so the copy and the source
        // point to the same enclosure object.
        this.mEnclosure = src.mEnclosure;
        this.mTrackTitle = src.mTrackTitle;
        this.mDuration = src.mDuration;
        this.mPosition = src.mPosition;
        this.mCollectionId = src.mCollectionId;
        this.mCollectionName = src.mCollectionName;
        this.mTrackArtURI = src.mTrackArtURI;
    }

    public BasicAudioTrack() {
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    /**
     * Alias of setEnclosure, so both setters write the same field.
     */
    public void setMediaFile(MediaFile mediaFile) {
        this.setEnclosure(mediaFile);
    }

    public void setTrackTitle(String title) {
        mTrackTitle = title;
    }

    public void setEnclosure(MediaFile enclosure) {
        mEnclosure = enclosure;
    }

    public void setCollectionName(String collectionName) {
        mCollectionName = collectionName;
    }

    @Override
    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setTrackArtUri(String uri) {
        mTrackArtURI = uri;
    }

    @Override
    public void setPosition(long position) {
        mPosition = position;
    }

    @Override
    public String getGuid() {
        return mGuid;
    }

    /**
     * Context and source are ignored, so DOWNLOAD, STREAMING and PLAYING all yield the same
     * MediaFile.
     */
    @Override
    public MediaFile getMediaFor(Context context, TrackSource source) {
        return getEnclosure();
    }

    @Override
    public String getTitle() {
        return mTrackTitle;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    /**
     * Always null for this class, as is getDescription.
     */
    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getCollectionId() {
        return mCollectionId;
    }

    @Override
    public String getCollectionName() {
        return mCollectionName;
    }

    @Override
    public MediaFile getEnclosure() {
        return mEnclosure;
    }
    @Override
    public long getPosition() {
        return mPosition;
    }

    @Override
    public String getTrackArtUri() {
        return mTrackArtURI;
    }

    /**
     * Setters on the returned copy leave this track unchanged, but the MediaFile object is still
     * shared.
     */
    @Override
    public BasicAudioTrack copy() {
        return new BasicAudioTrack(this);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later value. The enclosure needs MediaFile's class loader to be
     * unparceled.
     */
    public BasicAudioTrack(Parcel in) {
        setGuid(in.readString());
        setEnclosure((MediaFile) in.readParcelable(MediaFile.class.getClassLoader()));
        setTrackTitle(in.readString());
        setDuration(in.readLong());
        setPosition(in.readLong());
        setCollectionName(in.readString());
        setTrackArtUri(in.readString());
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<BasicAudioTrack> CREATOR = new Creator<BasicAudioTrack>() {
        public BasicAudioTrack createFromParcel(Parcel in) {
            return new BasicAudioTrack(in);
        }

        public BasicAudioTrack[] newArray(int size) {
            return new BasicAudioTrack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the layout the Parcel constructor expects: guid, enclosure, title,
     * duration, position, collection name, art URI.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mGuid);
        parcel.writeParcelable(mEnclosure, flags);
        parcel.writeString(mTrackTitle);
        parcel.writeLong(mDuration);
        parcel.writeLong(mPosition);
        parcel.writeString(mCollectionName);
        parcel.writeString(mTrackArtURI);
    }
}
