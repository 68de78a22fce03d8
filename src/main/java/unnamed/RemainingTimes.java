/*
 * Reads the remaining license and playback durations from a KeyStatusSource's key-status map and
 * returns them as a Pair. A missing or non-numeric entry becomes the unset marker from
 * parseLongOrDefault, and a null map yields a null Pair rather than a Pair of markers.
 */
package unnamed;

import android.util.Pair;

import java.util.Map;

public abstract class RemainingTimes {


    // Reads the remaining license and playback durations from the key status map.
    public static Pair getRemainingDurations(KeyStatusSource response) {
        Map headers = response.getKeyStatus();
        if (headers == null) {
            return null;
        }

        // The Pair holds boxed Long values, with the license duration first and the playback
        // duration second.
        return new Pair(
                parseLongOrDefault(headers, "LicenseDurationRemaining"),
                parseLongOrDefault(headers, "PlaybackDurationRemaining"));
    }



    public static long parseLongOrDefault(Map headers, String key) {
        if (headers != null) {
            try {
                String fromHeader = (String) headers.get(key);

                if (fromHeader != null) {
                    // Example: "3600" gives 3600, while "abc" throws NumberFormatException, which
                    // is caught below so the unset value is returned.
                    return Long.parseLong(fromHeader);
                }
            }
            catch (NumberFormatException nfe) {
            }
        }

        // Unset time value
        return -9223372036854775807L;
    }
}
