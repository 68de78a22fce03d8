/*
 * Pairs a link text with a URL so they can be compared, hashed and sent in a Parcel. Equality and
 * the hash both use both fields, so changing the text with setText changes how an instance
 * compares while it is stored in a set or used as a map key. The Parcel order is URL then text,
 * and the Parcel constructor reads them back in that order.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ContentLink implements Parcelable {

    private String mText;
    private String mUrl;

    /**
     * The URL comes first and the text second, the reverse of the field declarations.
     */
    public ContentLink(String url, String text) {
        mUrl = url;
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setText(String text) {
        this.mText = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain ContentLink.
        if (o == null || getClass() != o.getClass()) return false;
        ContentLink that = (ContentLink) o;
        return Objects.equals(mUrl, that.mUrl) &&
                Objects.equals(mText, that.mText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUrl, mText);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mText);
    }

    public static final Parcelable.Creator<ContentLink> CREATOR = new Parcelable.Creator<ContentLink>() {

        @Override
        public ContentLink createFromParcel(Parcel source) {
            return new ContentLink(source);
        }

        @Override
        public ContentLink[] newArray(int size) {
            return new ContentLink[size];
        }
    };

    /**
     * Reads the URL and then the text, the order writeToParcel writes them.
     */
    public ContentLink(Parcel source) {
        mUrl = source.readString();
        mText = source.readString();
    }
}
