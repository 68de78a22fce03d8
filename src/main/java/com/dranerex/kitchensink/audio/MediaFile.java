/*
 * Immutable description of a media file that can be passed as a Parcelable. Headers travel as a
 * Bundle of string values, and a null map is written as a null Bundle, so it comes back null
 * rather than empty.
 */
package com.dranerex.kitchensink.audio;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A media file of a track: its url (or local path), mime type, size in bytes and the HTTP headers
 * to send when fetching it.
 */
public class MediaFile implements Parcelable {
    private final String mUrl;
    private final String mMimeType;
    private final long mSize;
    private final Map<String, String> mHeaders;

    /**
     * Size given, no headers.
     */
    public MediaFile(String url, String mimeType, long size) {
        this(url, mimeType, size, null);
    }

    /**
     * Headers given, size 0.
     */
    public MediaFile(String url, String mimeType, Map<String, String> headers) {
        this(url, mimeType, 0, headers);
    }

    private MediaFile(String url, String mimeType, long size, Map<String, String> headers) {
        mUrl = url;
        mMimeType = mimeType;
        mSize = size;
        mHeaders = headers;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Returns the same map that was passed to the constructor, or null.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    protected MediaFile(Parcel in) {
        mUrl = in.readString();
        mMimeType = in.readString();
        mSize = in.readLong();
        // Reads in the same order writeToParcel writes: url, mime type, size, headers.
        Bundle headers = in.readBundle(getClass().getClassLoader());
        if (headers == null) {
            mHeaders = null;
        } else {
            // Rebuilt as a new HashMap, so the receiving side holds its own map and key order is
            // not kept.
            mHeaders = new HashMap<>();
            for (String key : headers.keySet()) mHeaders.put(key, headers.getString(key));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mMimeType);
        dest.writeLong(mSize);
        Bundle headers = null;
        if (mHeaders != null) {
            headers = new Bundle();
            for (Map.Entry<String, String> e : mHeaders.entrySet()) headers.putString(e.getKey(), e.getValue());
        }
        dest.writeBundle(headers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
