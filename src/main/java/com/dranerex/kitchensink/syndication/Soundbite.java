/*
 * Holds a clip marker made of a start time, duration and title, and carries it through Android
 * Parcels. Only the title can change after construction, through setTitle, and no getters or
 * equality are defined.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

public class Soundbite implements Parcelable {

    public static final Parcelable.Creator<Soundbite> CREATOR = new Parcelable.Creator<Soundbite>() {
        @Override
        public Soundbite createFromParcel(Parcel in) {
            return new Soundbite(in);
        }

        @Override
        public Soundbite[] newArray(int size) {
            return new Soundbite[size];
        }
    };

    private long mStartTime;
    private long mDuration;
    private String mTitle;

    public Soundbite(long startTime, long duration, String title) {
        mStartTime = startTime;
        mDuration = duration;
        mTitle = title;
    }

    /**
     * Reads the two longs and then the title, in the order writeToParcel writes them.
     */
    public Soundbite(Parcel in) {
        mStartTime = in.readLong();
        mDuration = in.readLong();
        mTitle = in.readString();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mStartTime);
        dest.writeLong(mDuration);
        dest.writeString(mTitle);
    }
}
