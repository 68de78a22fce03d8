/*
 * Pairs a URI with a protocol name for a live item's value setting, with equality over both fields
 * and a two-string parcel form.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class PodcastLiveValue implements Parcelable {
    private String mUri;
    private String mProtocol;

    public PodcastLiveValue(String uri, String protocol) {
        mUri = uri;
        mProtocol = protocol;
    }

    /**
     * Reads the URI and then the protocol, the order in which writeToParcel writes them.
     */
    public PodcastLiveValue(Parcel in) {
        mUri = in.readString();
        mProtocol = in.readString();
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PodcastLiveValue that = (PodcastLiveValue) o;
        // Compares both fields null-safely, so two values with equal URIs and null protocols are
        // equal; hashCode uses the same two fields to stay consistent with this.
        return Objects.equals(mUri, that.mUri) && Objects.equals(mProtocol, that.mProtocol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUri, mProtocol);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri);
        dest.writeString(mProtocol);
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<PodcastLiveValue> CREATOR = new Creator<PodcastLiveValue>() {
        @Override
        public PodcastLiveValue createFromParcel(Parcel in) {
            return new PodcastLiveValue(in);
        }

        @Override
        public PodcastLiveValue[] newArray(int size) {
            return new PodcastLiveValue[size];
        }
    };
}
