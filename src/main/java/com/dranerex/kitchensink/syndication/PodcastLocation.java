/*
 * Holds a location given by a title, an OpenStreetMap id and a geo string, and turns it into a Uri
 * that a map viewer can open. The fields are final, so an instance never changes after
 * construction. Equality, hashing and the parcel form all cover the same three fields.
 */
package com.dranerex.kitchensink.syndication;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class PodcastLocation implements Parcelable {
    private final String mOsm;
    private final String mGeo;
    private final String mTitle;

    public PodcastLocation(String title, String osm, String geo) {
        this.mTitle = title;
        this.mOsm = osm;
        this.mGeo = geo;
    }

    /**
     * Reads title, osm and geo in the order writeToParcel writes them, which also matches the
     * parameter order of the public constructor.
     */
    public PodcastLocation(Parcel in) {
        mTitle = in.readString();
        mOsm = in.readString();
        mGeo = in.readString();
    }

    public String getGeo() {
        return mGeo;
    }

    /**
     * Get geo uri for this location, either from the geo= attribute or from the
     * osm= attribute.
     */
    public Uri getGeoUri() {
        // If geo is set, use it as priority over osm.
        String geo = getGeo();

        // A geo value of only whitespace is treated as absent, and the trimmed value is parsed
        // without checking its scheme.
        if ((geo != null) && (!geo.trim().isEmpty())) {
            return Uri.parse(geo.trim());
        }

        // If geo is not set, then set the geo to the "details" page for the osm id
        String osm = getOsm(); // e.g. N113592514

        if ((osm != null) && !osm.trim().isEmpty()) {
            osm = osm.trim();
            // Splitting is safe because the check above guarantees at least one character: the
            // first is the element type and the rest is the id.
            String osmType = osm.substring(0, 1);
            String osmId = osm.substring(1);

            // Accepts only the N, W and R prefixes with a non-empty id made of digits or '#'. For
            // example, "W42" gives osmtype=W and osmid=42, while "X42" or a lone "N" falls through
            // to null.
            if ((osmType.equals("N")
                    || osmType.equals("W")
                    || osmType.equals("R"))
                    && !osmId.isEmpty()
                    && osmId.matches("[0-9#]+")) {
                return Uri.parse("https://nominatim.openstreetmap.org/ui/details.html?osmtype=" + osmType + "&osmid=" + osmId);
            }
        }

        // Null when neither geo nor a usable osm value is present.
        return null;
    }


    public String getOsm() {
        return mOsm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True only when all three fields are null or zero-length; a title of spaces makes the
     * location non-empty.
     */
    public boolean isEmpty() {
        return (TextUtils.isEmpty(mTitle)
                && TextUtils.isEmpty(mOsm)
                && TextUtils.isEmpty(mGeo)
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PodcastLocation that = (PodcastLocation) o;
        return Objects.equals(mTitle, that.mTitle) && Objects.equals(mOsm, that.mOsm) && Objects.equals(mGeo, that.mGeo);
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTitle, mOsm, mGeo);
    }

    @Override
    public String toString() {
        return "PodcastLocation{" +
                "mTitle='" + mTitle + '\'' +
                ", mOsm='" + mOsm + '\'' +
                ", mGeo='" + mGeo + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mOsm);
        dest.writeString(mGeo);
    }

    public static final Creator<PodcastLocation> CREATOR = new Creator<PodcastLocation>() {
        @Override
        public PodcastLocation createFromParcel(Parcel in) {
            return new PodcastLocation(in);
        }

        @Override
        public PodcastLocation[] newArray(int size) {
            return new PodcastLocation[size];
        }
    };
}
