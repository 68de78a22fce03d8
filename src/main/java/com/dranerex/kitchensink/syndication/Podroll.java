/*
 * Wraps a list of RemoteItem entries and carries it through Android Parcels as a typed list. The
 * list is stored and returned as given, without copying, and isEmpty treats a null list the same
 * as an empty one. equals, hashCode and toString all delegate to the list, so two instances are
 * equal exactly when their lists hold equal items in the same order.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class Podroll implements Parcelable {

    public static final Parcelable.Creator<Podroll> CREATOR = new Parcelable.Creator<Podroll>() {
        @Override
        public Podroll createFromParcel(Parcel in) {
            return new Podroll(in);
        }

        @Override
        public Podroll[] newArray(int size) {
            return new Podroll[size];
        }
    };

    private final List<RemoteItem> mRemoteItems;

    public Podroll(List<RemoteItem> remoteItems) {
        mRemoteItems = remoteItems;
    }

    /**
     * Rebuilds the typed list written by writeToParcel using RemoteItem's CREATOR.
     */
    public Podroll(Parcel in) {
        mRemoteItems = in.createTypedArrayList(RemoteItem.CREATOR);
    }

    public List<RemoteItem> getRemoteItems() {
        return mRemoteItems;
    }

    public boolean isEmpty() {
        return mRemoteItems == null || mRemoteItems.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Podroll podroll = (Podroll) o;
        return Objects.equals(mRemoteItems, podroll.mRemoteItems);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mRemoteItems);
    }

    @Override
    public String toString() {
        return "Podroll{" +
                "mRemoteItems=" + mRemoteItems +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mRemoteItems);
    }
}
