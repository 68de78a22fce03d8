/*
 * Holds a text value paired with a purpose string and carries both through Android Parcels, always
 * writing and reading text first and purpose second. isAiContent reads the pair as a flag that can
 * only be set under the ai-content purpose. equals and hashCode compare both fields.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Objects;

public class PodcastText implements Parcelable {

    private static final String PURPOSE_AI_CONTENT = "ai-content";

    public static final Parcelable.Creator<PodcastText> CREATOR = new Parcelable.Creator<PodcastText>() {
        @Override
        public PodcastText createFromParcel(Parcel in) {
            return new PodcastText(in);
        }

        @Override
        public PodcastText[] newArray(int size) {
            return new PodcastText[size];
        }
    };

    private final String mText;
    private final String mPurpose;

    public PodcastText(String text, String purpose) {
        mText = text;
        mPurpose = purpose;
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing one side without the other
     * would swap text and purpose.
     */
    public PodcastText(Parcel in) {
        mText = in.readString();
        mPurpose = in.readString();
    }

    public String getPurpose() {
        return mPurpose;
    }

    /**
     * Needs both the ai-content purpose and a text that reads "true" after trimming, compared
     * case-insensitively under Locale.ROOT: " TRUE " yields true, while null text or "yes" yields
     * false.
     */
    public boolean isAiContent() {
        if (PURPOSE_AI_CONTENT.equals(mPurpose)) {
            return (mText != null && mText.trim().toLowerCase(Locale.ROOT).equals("true"));
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        PodcastText that = (PodcastText) o;
        return Objects.equals(mText, that.mText) && Objects.equals(mPurpose, that.mPurpose);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mText, mPurpose);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeString(mPurpose);
    }
}
