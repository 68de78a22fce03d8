/*
 * Holds one inbox message as Gson maps it from the JSON keys named in the annotations, exposed
 * read-only through getters.
 */
package com.dranerex.podcastguru.model;

import com.google.gson.annotations.SerializedName;

public class InboxMessage {
    @SerializedName("img_url")
    private String mImageUrl;
    @SerializedName("timestamp_secs")
    private Long mTimestampSecs;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("content")
    private String mContent;

    public String getContent() {
        return mContent;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * A missing or null timestamp_secs reads as 0, so such a message never counts as newer than
     * any stored time of 0 or more.
     */
    public long getTimestampSecs() {
        return mTimestampSecs == null ? 0 : mTimestampSecs;
    }

    public String getTitle() {
        return mTitle;
    }
}
