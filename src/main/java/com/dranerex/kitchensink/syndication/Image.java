/*
 * Parcelable holder for an RSS channel image's url, title, link, width and height.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The channel's RSS image element.
 */
public class Image implements Parcelable {
    public final String url;
    public final String title;
    public final String link;
    public final int width;
    public final int height;

    public Image(String url, String title, String link, int width, int height) {
        this.url = url;
        this.title = title;
        this.link = link;
        this.width = width;
        this.height = height;
    }

    /**
     * Java evaluates arguments left to right, so the reads follow writeToParcel's order: three
     * strings, then width, then height.
     */
    protected Image(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
