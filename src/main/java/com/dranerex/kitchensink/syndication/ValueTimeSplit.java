/*
 * Describes a time range during which part of a payment goes to other recipients, given as a
 * remote percentage plus a RemoteItem reference or an explicit recipient list. Times are doubles,
 * and the millis getters multiply them by 1000 and round to the nearest whole value. PodcastValue
 * keeps a list of these, and distributeAmountWithSplit reads the remote percentage and recipients
 * to divide what is left after fees.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ValueTimeSplit implements Parcelable {

    public static final Parcelable.Creator<ValueTimeSplit> CREATOR = new Parcelable.Creator<ValueTimeSplit>() {
        @Override
        public ValueTimeSplit createFromParcel(Parcel in) {
            return new ValueTimeSplit(in);
        }

        @Override
        public ValueTimeSplit[] newArray(int size) {
            return new ValueTimeSplit[size];
        }
    };
    private final double mStartTime;
    private final double mDuration;
    private final double mRemoteStartTime;
    private final double mRemotePercentage;
    /**
     * Set after construction through setRemoteItem or the parcel, so it may be null.
     */
    private RemoteItem mRemoteItem;
    /**
     * Null until addRecipient or setRecipients runs; hasRecipients treats null and empty alike.
     */
    private List<PodcastValueRecipient> mRecipients;

    /**
     * Leaves the remote item and recipients unset; they are added afterwards through the setters
     * or addRecipient.
     */
    public ValueTimeSplit(double startTime, double duration, double remoteStartTime,
                          double remotePercentage) {
        mStartTime = startTime;
        mDuration = duration;
        mRemoteStartTime = remoteStartTime;
        mRemotePercentage = remotePercentage;
    }

    /**
     * Reads in writeToParcel's order; the remote item may be null and is read with RemoteItem's
     * class loader.
     */
    public ValueTimeSplit(Parcel in) {
        mStartTime = in.readDouble();
        mDuration = in.readDouble();
        mRemoteStartTime = in.readDouble();
        mRemotePercentage = in.readDouble();
        mRemoteItem = in.readParcelable(RemoteItem.class.getClassLoader());
        mRecipients = in.createTypedArrayList(PodcastValueRecipient.CREATOR);
    }

    public void addRecipient(PodcastValueRecipient recipient) {
        if (mRecipients == null) {
            mRecipients = new ArrayList<>();
        }
        mRecipients.add(recipient);
    }

    /**
     * Copies the recipient list element by element but shares the same RemoteItem, whose fields
     * are final; a null recipient list stays null.
     */
    public ValueTimeSplit copy() {
        ValueTimeSplit copy = new ValueTimeSplit(mStartTime, mDuration, mRemoteStartTime, mRemotePercentage);
        copy.setRemoteItem(mRemoteItem);
        if (mRecipients != null) {
            copy.setRecipients(mRecipients.stream().map(PodcastValueRecipient::copy)
                    .collect(Collectors.toList()));
        }
        return copy;
    }

    public double getDuration() {
        return mDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDurationMillis() {
        // Multiplies by 1000 and rounds: a duration of 3.25 gives 3250.
        return Math.round(mDuration * 1000);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ValueTimeSplit that = (ValueTimeSplit) o;
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching the boxed
        // doubles that hashCode hashes.
        return Double.compare(mStartTime, that.mStartTime) == 0 &&
                Double.compare(mDuration, that.mDuration) == 0 &&
                Double.compare(mRemoteStartTime, that.mRemoteStartTime) == 0 &&
                Double.compare(mRemotePercentage, that.mRemotePercentage) == 0 &&
                Objects.equals(mRemoteItem, that.mRemoteItem) && Objects.equals(mRecipients, that.mRecipients);
    }

    public long getEndTimeMillis() {
        // Adds start and duration before converting, so the end is rounded once: start 12.25 and
        // duration 3.5 give 15750.
        return Math.round((mStartTime + mDuration) * 1000);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mStartTime, mDuration, mRemoteStartTime, mRemotePercentage,
                mRemoteItem, mRecipients);
    }

    public List<PodcastValueRecipient> getRecipients() {
        return mRecipients;
    }

    public RemoteItem getRemoteItem() {
        return mRemoteItem;
    }

    /**
     * Not clamped here; distributeAmountWithSplit limits it to 0 through 100 before use.
     */
    public double getRemotePercentage() {
        return mRemotePercentage;
    }

    public double getStartTime() {
        return mStartTime;
    }

    public long getStartTimeMillis() {
        return Math.round(mStartTime * 1000);
    }

    public boolean hasRecipients() {
        return mRecipients != null && !mRecipients.isEmpty();
    }

    /**
     * Stores the list as given, without copying.
     */
    public void setRecipients(List<PodcastValueRecipient> recipients) {
        mRecipients = recipients;
    }

    public void setRemoteItem(RemoteItem remoteItem) {
        mRemoteItem = remoteItem;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mStartTime);
        dest.writeDouble(mDuration);
        dest.writeDouble(mRemoteStartTime);
        dest.writeDouble(mRemotePercentage);
        dest.writeParcelable(mRemoteItem, flags);
        dest.writeTypedList(mRecipients);
    }
}
