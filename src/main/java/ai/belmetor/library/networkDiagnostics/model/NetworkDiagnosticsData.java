/*
 * Immutable value holding a date and success and failure counts, with equality, hashing and text
 * form over all three fields. The plain constructor stores its arguments as given. The masked
 * constructor and copy$default choose field by field between a supplied argument and a default or
 * existing value: bit 1 is date, bit 2 is successCount and bit 4 is failCount.
 * NetworkDiagnosticsJson builds instances from JSON, and when parsing fails it falls back to the
 * masked constructor with mask 7.
 */
package ai.belmetor.library.networkDiagnostics.model;

import ai.belmetor.library.util.DateProvider;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkDiagnosticsData {

    private final Date date;
    private final int successCount;
    private final int failCount;

    @Override
    public String toString() {
        return "NetworkDiagnostics(date=" + date + ", successCount=" + successCount +
                ", failCount=" + failCount + ')';
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, in declaration order with multiplier 31,
        // so equal instances hash alike.
        int result = date.hashCode() * 31 + Integer.hashCode(successCount);
        result = result * 31 + Integer.hashCode(failCount);

        return result;
    }

    public NetworkDiagnosticsData(Date date, int successCount, int failCount) {
        this.date = date;
        this.successCount = successCount;
        this.failCount = failCount;
    }

    // Each set bit in mask replaces the matching argument with its default: current date, 0, 0.
    public NetworkDiagnosticsData(Date date, int successCount, int failCount, int mask, DefaultConstructorMarker marker) {
        // Example: mask 7 sets all three bits, giving the current date, 0 and 0 whatever was
        // passed. Mask 2 keeps date and failCount as given and zeroes successCount.
        this((mask & 1) != 0 ? DateProvider.Companion.getCurrentDate() : date,
                (mask & 2) != 0 ? 0 : successCount,
                (mask & 4) != 0 ? 0 : failCount);
    }

    public final NetworkDiagnosticsData copy(Date date, int successCount, int failCount) {
        return new NetworkDiagnosticsData(date, successCount, failCount);
    }

    // Each set bit in mask keeps the matching value of data instead of the given argument.
    public static NetworkDiagnosticsData copy$default(NetworkDiagnosticsData data, Date date, int successCount,
                                                      int failCount, int mask, Object marker) {
        // Example: mask 6 keeps both existing counts and takes only the new date, so
        // copy$default(d, newDate, 0, 0, 6, null) moves d to newDate with its counts intact.
        return data.copy((mask & 1) != 0 ? data.date : date,
                (mask & 2) != 0 ? data.successCount : successCount,
                (mask & 4) != 0 ? data.failCount : failCount);
    }

    public final Date getDate() {
        return date;
    }

    public final int getSuccessCount() {
        return successCount;
    }

    public final int getFailCount() {
        return failCount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkDiagnosticsData)) {
            return false;
        }
        NetworkDiagnosticsData that = (NetworkDiagnosticsData) other;
        if (!Intrinsics.areEqual(date, that.date)) {
            return false;
        }
        if (successCount != that.successCount) {
            return false;
        }
        return failCount == that.failCount;
    }
}
