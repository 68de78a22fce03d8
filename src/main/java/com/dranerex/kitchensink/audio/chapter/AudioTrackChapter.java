/*
 * Holds one immutable chapter entry for an audio track, mapped from JSON by Gson through the
 * SerializedName keys and Serializable so it can be passed along whole. The start time is stored
 * in seconds and converted to milliseconds on request.
 */
package com.dranerex.kitchensink.audio.chapter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioTrackChapter implements Serializable {

    /**
     * Seconds from the start of the track, possibly fractional.
     */
    @SerializedName("startTime")
    private final double mStartTime;

    @SerializedName("title")
    private final String mTitle;

    @SerializedName("img")
    private final String mImg;

    @SerializedName("url")
    private final String mUrl;

    /**
     * Boxed so that a missing "toc" key stays null rather than becoming false.
     */
    @SerializedName("toc")
    private final Boolean mIncludedInTOC;

    public AudioTrackChapter(double startTime, String title, String img, String url, Boolean includedInToc) {
        mStartTime = startTime;
        mTitle = title;
        mImg = img;
        mUrl = url;
        mIncludedInTOC = includedInToc;
    }

    public String getImg() {
        return mImg;
    }

    public double getStartTime() {
        return mStartTime;
    }

    public long getStartTimeMillis() {
        // Rounds to the nearest millisecond: for example, 12.3456 s becomes 12346 ms.
        return Math.round(getStartTime() * 1000);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public Boolean getIncludedInToc() {
        // a missing value counts as included
        return mIncludedInTOC == null || mIncludedInTOC;
    }
}
