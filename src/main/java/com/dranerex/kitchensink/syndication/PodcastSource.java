/*
 * A mutable pair of a media URI and its content type, filled through setters and passed between
 * components as two strings in a Parcel.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

public class PodcastSource implements Parcelable {
    private String mUri;
    private String mContentType;

    /**
     * Leaves both fields null until setUri and setContentType are called, and any nulls are
     * written to a parcel as they are.
     */
    public PodcastSource() {

    }

    public PodcastSource(Parcel in) {
        mUri = in.readString();
        mContentType = in.readString();
    }

    public String getContentType() {
        return mContentType;
    }

    public String getUri() {
        return mUri;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri);
        dest.writeString(mContentType);
    }

    public static final Creator<PodcastSource> CREATOR = new Creator<PodcastSource>() {
        @Override
        public PodcastSource createFromParcel(Parcel in) {
            return new PodcastSource(in);
        }

        @Override
        public PodcastSource[] newArray(int size) {
            return new PodcastSource[size];
        }
    };
}
