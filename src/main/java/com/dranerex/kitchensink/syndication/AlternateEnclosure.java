/*
 * Mutable holder for one alternate media enclosure: type, relation, language, title, codecs,
 * height, bitrate, length, a default flag and a list of PodcastSource entries. Values are filled
 * in through setters and carried across a Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order, because Parcel reads are positional.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AlternateEnclosure implements Parcelable {

    public static final Parcelable.Creator<AlternateEnclosure> CREATOR = new Parcelable.Creator<AlternateEnclosure>() {

        @Override
        public AlternateEnclosure createFromParcel(Parcel source) {
            return new AlternateEnclosure(source);
        }

        @Override
        public AlternateEnclosure[] newArray(int size) {
            return new AlternateEnclosure[size];
        }
    };

    private String mType;
    private String mRel;
    private String mLang;
    private String mTitle;
    private String mCodecs;
    private int mHeight;
    private double mBitrate;
    private long mLength;
    private boolean mDefault;
    /**
     * Starts as an empty list rather than null, so getSources returns a list for a newly built
     * object.
     */
    private List<PodcastSource> mSources = new ArrayList<>();

    public AlternateEnclosure() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: type, length, bitrate,
     * height, lang, title, rel, codecs, default flag, sources. Adding or reordering a field needs
     * the same change in both places.
     */
    public AlternateEnclosure(Parcel source) {
        mType = source.readString();
        mLength = source.readLong();
        mBitrate = source.readDouble();
        mHeight = source.readInt();
        mLang = source.readString();
        mTitle = source.readString();
        mRel = source.readString();
        mCodecs = source.readString();
        // The boolean travels as a byte, 1 for true and 0 for false.
        mDefault = source.readByte() != 0;
        // If a null list was written, this yields null and replaces the empty default.
        mSources = source.createTypedArrayList(PodcastSource.CREATOR);
    }


    public void setTitle(String _title) {
        mTitle = _title;
    }

    public long getLength() {
        return mLength;
    }

    /**
     * Returned as a raw List; its elements are PodcastSource objects.
     */
    public List getSources() {
        return mSources;
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns 0 because the parcel contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setBitrate(double bitrate) {
        this.mBitrate = bitrate;
    }

    public void setCodecs(String codecs) {
        this.mCodecs = codecs;
    }

    public void setDefault(boolean _default) {
        this.mDefault = _default;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setLang(String lang) {
        this.mLang = lang;
    }

    public void setLength(long length) {
        this.mLength = length;
    }

    public void setRel(String rel) {
        this.mRel = rel;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeLong(mLength);
        dest.writeDouble(mBitrate);
        dest.writeInt(mHeight);
        dest.writeString(mLang);
        dest.writeString(mTitle);
        dest.writeString(mRel);
        dest.writeString(mCodecs);
        dest.writeByte((byte) (mDefault ? 1 : 0));
        dest.writeTypedList(mSources);
    }
}
