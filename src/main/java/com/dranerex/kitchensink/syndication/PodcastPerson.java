/*
 * An immutable record of a person credited on a feed or item, with name, role, group, profile URL
 * and image URL. Feed keeps these in its contributors list and reads them back with this class's
 * loader. For that to work, the five-string parcel form must stay in step between writeToParcel
 * and the Parcel constructor.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class PodcastPerson implements Parcelable {
    private final String mName;
    private final String mRole;
    private final String mGroup;
    private final String mUrl;
    private final String mImageUrl;

    public PodcastPerson(String name, String role, String group, String url, String imageUrl) {
        mName = name;
        mRole = role;
        mGroup = group;
        mUrl = url;
        mImageUrl = imageUrl;
    }

    /**
     * Reads the five strings in the same order writeToParcel writes them; a new field has to be
     * added at the same position in both.
     */
    public PodcastPerson(Parcel in) {
        mName = in.readString();
        mRole = in.readString();
        mGroup = in.readString();
        mUrl = in.readString();
        mImageUrl = in.readString();
    }

    public String getGroup() {
        return mGroup;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRole() {
        return mRole;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PodcastPerson that = (PodcastPerson) o;
        // Two people are equal only when all five fields match, nulls included, so the same name
        // with a different role is a different entry; hashCode uses the same fields.
        return Objects.equals(mName, that.mName) && Objects.equals(mRole, that.mRole) && Objects.equals(mGroup, that.mGroup) && Objects.equals(mUrl, that.mUrl) && Objects.equals(mImageUrl, that.mImageUrl);
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mName, mRole, mGroup, mUrl, mImageUrl);
    }

    @Override
    public String toString() {
        return "PodcastPerson{" +
                "mName='" + mName + '\'' +
                ", mRole='" + mRole + '\'' +
                ", mGroup='" + mGroup + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mRole);
        dest.writeString(mGroup);
        dest.writeString(mUrl);
        dest.writeString(mImageUrl);
    }

    /**
     * Lets Android rebuild instances from a Parcel, as Feed does when it reads contributors.
     */
    public static final Creator<PodcastPerson> CREATOR = new Creator<PodcastPerson>() {
        @Override
        public PodcastPerson createFromParcel(Parcel in) {
            return new PodcastPerson(in);
        }

        @Override
        public PodcastPerson[] newArray(int size) {
            return new PodcastPerson[size];
        }
    };
}
