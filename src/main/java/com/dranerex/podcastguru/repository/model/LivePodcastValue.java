/*
 * Pairs a PodcastValue with a remote feed GUID and a remote item GUID, and makes the three of them
 * Parcelable so they can be written to and read from an Android Parcel.
 */
package com.dranerex.podcastguru.repository.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranerex.kitchensink.syndication.PodcastValue;

public class LivePodcastValue implements Parcelable {

    private final PodcastValue mPodcastValue;
    private final String mRemoteFeedGuid;
    private final String mRemoteItemGuid;

    public LivePodcastValue(PodcastValue podcastValue,
                            String remoteFeedGuid,
                            String remoteItemGuid) {
        mPodcastValue = podcastValue;
        mRemoteFeedGuid = remoteFeedGuid;
        mRemoteItemGuid = remoteItemGuid;
    }

    public PodcastValue getPodcastValue() {
        return mPodcastValue;
    }

    public String getRemoteFeedGuid() {
        return mRemoteFeedGuid;
    }

    public String getRemoteItemGuid() {
        return mRemoteItemGuid;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * alone would swap the two GUID strings or misread the nested value.
     */
    public LivePodcastValue(Parcel in) {
        mPodcastValue = in.readParcelable(PodcastValue.class.getClassLoader());
        mRemoteFeedGuid = in.readString();
        mRemoteItemGuid = in.readString();
    }

    /**
     * Android's unparcelling calls this to rebuild single instances and arrays.
     */
    public static final Creator<LivePodcastValue> CREATOR = new Creator<LivePodcastValue>() {
        @Override
        public LivePodcastValue createFromParcel(Parcel in) {
            return new LivePodcastValue(in);
        }

        @Override
        public LivePodcastValue[] newArray(int size) {
            return new LivePodcastValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nested value first, passing flags on to it, then the feed GUID, then the item
        // GUID.
        dest.writeParcelable(mPodcastValue, flags);
        dest.writeString(mRemoteFeedGuid);
        dest.writeString(mRemoteItemGuid);
    }

}
