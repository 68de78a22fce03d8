/*
 * Holds an immutable geographic point. The constructor rejects a latitude outside [-90, 90] or a
 * longitude outside [-180, 180] with IllegalArgumentException, and equality and hashing use both
 * coordinates.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Floats;

public final class GeoPoint implements Metadata2.Point {

    public final float latitude;
    public final float longitude;

    public GeoPoint(float latitude, float longitude) {
        // NaN fails every comparison, so NaN coordinates are rejected as well.
        Preconditions.checkArgument(
                latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180,
                "Invalid latitude or longitude");
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || GeoPoint.class != o.getClass()) {
            return false;
        }
        GeoPoint point = (GeoPoint) o;
        return latitude == point.latitude && longitude == point.longitude;
    }

    @Override
    public int hashCode() {
        // Combines the two float hashes in order, so swapping latitude and longitude usually
        // changes the hash.
        int result = 17;
        result = 31 * result + Floats.hashCode(latitude);
        result = 31 * result + Floats.hashCode(longitude);
        return result;
    }

    @Override
    public String toString() {
        return "xyz: latitude=" + latitude + ", longitude=" + longitude;
    }
}
