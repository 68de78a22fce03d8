/*
 * Feed item for a live broadcast that adds a status, start and end dates, a chat URL, content
 * links and live values to DefaultFeedItem. The status is either set explicitly or, when it is
 * unset and both dates are present, worked out from the current clock in getStatus, which
 * isComplete relies on. Copying, equality, hashing and Parcel writing all delegate to the
 * superclass first and then cover the same six added fields. The Parcel constructor must read
 * those fields back in the order they are written, after super has read its own part.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class DefaultLiveFeedItem extends DefaultFeedItem implements LiveFeedItem, Parcelable {

    public static final Creator<DefaultLiveFeedItem> CREATOR = new Creator<DefaultLiveFeedItem>() {
        @Override
        public DefaultLiveFeedItem createFromParcel(Parcel source) {
            return new DefaultLiveFeedItem(source);
        }

        @Override
        public DefaultLiveFeedItem[] newArray(int size) {
            return new DefaultLiveFeedItem[size];
        }
    };

    /**
     * Null until the first setLiveValue or setLiveValues call; the add methods create the list
     * when it is first needed.
     */
    private List<PodcastLiveValue> mLiveValues;
    private List<ContentLink> mContentLinks;
    private LiveStatus mStatus;
    private Date mStartDate;
    private Date mEndDate;
    private String mChatUrl;

    public DefaultLiveFeedItem() {
    }

    /**
     * The lists are copied into new ArrayLists, so appending to the copy leaves the source alone,
     * but the list elements and the Date objects are shared with the source.
     */
    public DefaultLiveFeedItem(DefaultLiveFeedItem item) {
        super(item);

        this.mStatus = item.mStatus;
        this.mStartDate = item.mStartDate;
        this.mEndDate = item.mEndDate;
        if (item.mContentLinks == null) {
            this.mContentLinks = null;
        } else {
            this.mContentLinks = new ArrayList<>(item.mContentLinks);
        }
        if (item.mLiveValues != null) {
            this.mLiveValues = new ArrayList<>(item.mLiveValues);
        } else {
            this.mLiveValues = null;
        }
        this.mChatUrl = item.mChatUrl;
    }

    public DefaultLiveFeedItem(Parcel source) {
        super(source);

        int statusOrdinal = source.readInt();
        // A value of -1 marks a null status; any other value is used as an index into
        // LiveStatus.values(), so the enum's constant order must be the same for writer and
        // reader.
        this.mStatus = statusOrdinal == -1 ? null : LiveStatus.values()[statusOrdinal];

        long startDateEpoch = source.readLong();
        // A value of -1 stands for a missing date, matching what writeToParcel writes for null.
        this.mStartDate = startDateEpoch == -1 ? null : new Date(startDateEpoch);

        long endDateEpoch = source.readLong();
        this.mEndDate = endDateEpoch == -1 ? null : new Date(endDateEpoch);

        // A list written as null comes back as null, so the difference between null and empty
        // survives the round trip.
        this.mContentLinks = source.createTypedArrayList(ContentLink.CREATOR);
        this.mChatUrl = source.readString();
        this.mLiveValues = source.createTypedArrayList(PodcastLiveValue.CREATOR);
    }

    /**
     * Appends to the list rather than replacing it, and creates the list on first use.
     */
    @Override
    public void setLiveValue(PodcastLiveValue val) {
        if (mLiveValues == null) {
            mLiveValues = new ArrayList<>();
        }
        mLiveValues.add(val);
    }

    @Override
    public Date getStartTime() {
        return mStartDate;
    }

    @Override
    public void setContentLink(ContentLink link) {
        if (mContentLinks == null) {
            mContentLinks = new ArrayList<>();
        }
        mContentLinks.add(link);
    }

    @Override
    public void setStartTime(Date time) {
        this.mStartDate = time;
    }

    @Override
    public boolean isComplete() {
        // Built on getStatus, so an item with no explicit status counts as complete once the
        // current time is past its start and no longer before its end.
        return getStatus() == LiveStatus.ENDED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // super.equals compares the inherited fields, and the getClass check above makes the cast
        // below valid. The stored status field is compared here, not the value that getStatus
        // derives.
        if (!super.equals(o)) return false;
        DefaultLiveFeedItem that = (DefaultLiveFeedItem) o;
        return mStatus == that.mStatus &&
                Objects.equals(mStartDate, that.mStartDate) &&
                Objects.equals(mEndDate, that.mEndDate) &&
                Objects.equals(mChatUrl, that.mChatUrl) &&
                Objects.equals(mContentLinks, that.mContentLinks) &&
                Objects.equals(mLiveValues, that.mLiveValues);
    }

    public String getChatUrl() {
        return mChatUrl;
    }

    public List getContentLinks() {
        return mContentLinks;
    }

    @Override
    public LiveStatus getStatus() {
        // An explicit status always wins; when no status is set and either date is missing, the
        // result is null.
        if (mStatus != null || mStartDate == null || mEndDate == null) {
            return mStatus;
        }

        long start = mStartDate.getTime();
        long end = mEndDate.getTime();
        long now = System.currentTimeMillis();
        // Example with start 1000 and end 2000: now 1500 gives LIVE, now 2000 or later gives
        // ENDED, and now 1000 or earlier gives PENDING, because both comparisons are strict.
        if (now > start) {
            if (now < end) {
                return LiveStatus.LIVE;
            }
            return LiveStatus.ENDED;
        }
        return LiveStatus.PENDING;
    }

    public List getLiveValues() {
        return mLiveValues;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal items get equal hashes.
        return Objects.hash(super.hashCode(), mStatus, mStartDate, mEndDate, mContentLinks, mChatUrl, mLiveValues);
    }

    /**
     * Keeps the caller's list object itself, so later setContentLink calls append to that same
     * list.
     */
    public void setContentLinks(List<ContentLink> contentLinks) {
        this.mContentLinks = contentLinks;
    }

    public void setLiveValues(List<PodcastLiveValue> liveValues) {
        this.mLiveValues = liveValues;
    }

    @Override
    public void setChatUrl(String chatUrl) {
        this.mChatUrl = chatUrl;
    }

    @Override
    public void setStatus(LiveStatus status) {
        this.mStatus = status;
    }

    @Override
    public void setEndTime(Date time) {
        this.mEndDate = time;
    }

    @Override
    public Date getEndTime() {
        return mEndDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The write order must match the Parcel constructor: status ordinal, start, end, content
        // links, chat URL, live values. Null values are written as -1 for the status and the
        // dates.
        dest.writeInt(mStatus == null ? -1 : mStatus.ordinal());
        dest.writeLong(mStartDate != null ? mStartDate.getTime() : -1);
        dest.writeLong(mEndDate != null ? mEndDate.getTime() : -1);
        dest.writeTypedList(mContentLinks);
        dest.writeString(mChatUrl);
        dest.writeTypedList(mLiveValues);
    }
}
