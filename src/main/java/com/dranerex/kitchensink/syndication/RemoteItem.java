/*
 * Holds an immutable reference to a remote feed entry made of four strings, feed GUID, feed URL,
 * item GUID and medium, any of which may be null. It travels through Android Parcels with the four
 * strings written and read in one fixed order. equals and hashCode compare all four fields, which
 * Podroll and ValueTimeSplit rely on in their own equality checks.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class RemoteItem implements Parcelable {

    public static final Parcelable.Creator<RemoteItem> CREATOR = new Parcelable.Creator<RemoteItem>() {
        @Override
        public RemoteItem createFromParcel(Parcel in) {
            return new RemoteItem(in);
        }

        @Override
        public RemoteItem[] newArray(int size) {
            return new RemoteItem[size];
        }
    };

    private final String mFeedGuid;
    private final String mFeedUrl;
    private final String mItemGuid;
    private final String mMedium;

    public RemoteItem(String feedGuid, String feedUrl, String itemGuid, String medium) {
        mFeedGuid = feedGuid;
        mFeedUrl = feedUrl;
        mItemGuid = itemGuid;
        mMedium = medium;
    }

    /**
     * Reads strings in the order writeToParcel writes them; since all four fields are strings,
     * reordering either side would silently swap values rather than fail.
     */
    public RemoteItem(Parcel in) {
        mFeedGuid = in.readString();
        mFeedUrl = in.readString();
        mItemGuid = in.readString();
        mMedium = in.readString();
    }

    public String getFeedGuid() {
        return mFeedGuid;
    }

    public String getFeedUrl() {
        return mFeedUrl;
    }

    public String getItemGuid() {
        return mItemGuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMedium() {
        return mMedium;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RemoteItem that = (RemoteItem) o;
        // Uses Objects.equals, so two null fields count as equal.
        return Objects.equals(mFeedGuid, that.mFeedGuid) && Objects.equals(mFeedUrl, that.mFeedUrl) && Objects.equals(mItemGuid, that.mItemGuid) && Objects.equals(mMedium, that.mMedium);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFeedGuid, mFeedUrl, mItemGuid, mMedium);
    }

    @Override
    public String toString() {
        // Quotes each field for log output; null fields print as null inside the quotes.
        return "RemoteItem{" +
                "mFeedGuid='" + mFeedGuid + '\'' +
                ", mFeedUrl='" + mFeedUrl + '\'' +
                ", mItemGuid='" + mItemGuid + '\'' +
                ", mMedium='" + mMedium + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFeedGuid);
        dest.writeString(mFeedUrl);
        dest.writeString(mItemGuid);
        dest.writeString(mMedium);
    }
}
