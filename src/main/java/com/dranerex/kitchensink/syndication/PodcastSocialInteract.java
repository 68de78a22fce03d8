/*
 * Describes where a post about an item can be interacted with: a protocol name, the post URI, an
 * account id and URL, and an optional priority. Instances are immutable, compare by all five
 * fields, and are parceled field by field in a fixed order.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class PodcastSocialInteract implements Parcelable {
    /**
     * Known protocol names; the constructor stores any protocol string as given and does not check
     * it against these.
     */
    public static final String PROTOCOL_ACTIVITYPUB = "activitypub";
    public static final String PROTOCOL_ATPROTO = "atproto";
    private final String mProtocol;
    private final String mUri;
    private final String mAccountId;
    private final String mAccountUrl;
    /**
     * Boxed so that an absent priority can be null.
     */
    private final Float mPriority;

    public PodcastSocialInteract(String protocol, String uri, String accountId, String accountUrl, Float priority) {
        mProtocol = protocol;
        mUri = uri;
        mAccountId = accountId;
        mAccountUrl = accountUrl;
        mPriority = priority;
    }

    public PodcastSocialInteract(Parcel in) {
        mProtocol = in.readString();
        mUri = in.readString();
        mAccountId = in.readString();
        mAccountUrl = in.readString();
        // readValue pairs with writeValue, which records a type tag, so a null priority comes back
        // as null, which a plain float read could not do.
        mPriority = (Float) in.readValue(Float.class.getClassLoader());
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getAccountUrl() {
        return mAccountUrl;
    }

    public Float getPriority() {
        return mPriority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProtocol() {
        return mProtocol;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PodcastSocialInteract that = (PodcastSocialInteract) o;
        // Priority is compared through Objects.equals, so null matches only null and 1.0f matches
        // 1.0f.
        return Objects.equals(mProtocol, that.mProtocol) && Objects.equals(mUri, that.mUri) && Objects.equals(mAccountId, that.mAccountId) && Objects.equals(mAccountUrl, that.mAccountUrl) && Objects.equals(mPriority, that.mPriority);
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mProtocol, mUri, mAccountId, mAccountUrl, mPriority);
    }

    @Override
    public String toString() {
        return "PodcastSocialInteract{" +
                "mProtocol='" + mProtocol + '\'' +
                ", mUri='" + mUri + '\'' +
                ", mAccountId='" + mAccountId + '\'' +
                ", mAccountUrl='" + mAccountUrl + '\'' +
                ", mPriority=" + mPriority +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: four strings, then the tagged priority
        // value.
        dest.writeString(mProtocol);
        dest.writeString(mUri);
        dest.writeString(mAccountId);
        dest.writeString(mAccountUrl);
        dest.writeValue(mPriority);
    }

    public static final Creator<PodcastSocialInteract> CREATOR = new Creator<PodcastSocialInteract>() {
        @Override
        public PodcastSocialInteract createFromParcel(Parcel in) {
            return new PodcastSocialInteract(in);
        }

        @Override
        public PodcastSocialInteract[] newArray(int size) {
            return new PodcastSocialInteract[size];
        }
    };
}
