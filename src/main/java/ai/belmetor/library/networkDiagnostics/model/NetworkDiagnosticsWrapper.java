/*
 * Pairs two NetworkDiagnosticsData records, one for today and one for the last active day, as an
 * immutable value with equality, hashing and text form over both. copy$default chooses field by
 * field between a given record and the existing one, using bit 1 for today and bit 2 for
 * lastActiveDay. NetworkDiagnosticsWrapperJson serializes it as nested JSON objects.
 */
package ai.belmetor.library.networkDiagnostics.model;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkDiagnosticsWrapper {

    private final NetworkDiagnosticsData today;
    private final NetworkDiagnosticsData lastActiveDay;

    @Override
    public String toString() {
        return "NetworkDiagnosticsWrapper(today=" + today + ", lastActiveDay=" + lastActiveDay + ')';
    }

    @Override
    public int hashCode() {
        // Multiplies today's hash by 31 and adds lastActiveDay's hash, covering the same two
        // fields that equals checks, so equal wrappers hash alike.
        return today.hashCode() * 31 + lastActiveDay.hashCode();
    }

    public NetworkDiagnosticsWrapper(NetworkDiagnosticsData today, NetworkDiagnosticsData lastActiveDay) {
        this.today = today;
        this.lastActiveDay = lastActiveDay;
    }

    public final NetworkDiagnosticsWrapper copy(NetworkDiagnosticsData today, NetworkDiagnosticsData lastActiveDay) {
        return new NetworkDiagnosticsWrapper(today, lastActiveDay);
    }

    // Each set bit in mask keeps the matching value of wrapper instead of the given argument.
    public static NetworkDiagnosticsWrapper copy$default(NetworkDiagnosticsWrapper wrapper, NetworkDiagnosticsData today,
                                                         NetworkDiagnosticsData lastActiveDay, int mask, Object marker) {
        // Example: mask 2 keeps wrapper.lastActiveDay and takes the supplied today; mask 3 returns
        // a copy equal to wrapper.
        return wrapper.copy((mask & 1) != 0 ? wrapper.today : today,
                (mask & 2) != 0 ? wrapper.lastActiveDay : lastActiveDay);
    }

    public final NetworkDiagnosticsData getToday() {
        return this.today;
    }

    public final NetworkDiagnosticsData getLastActiveDay() {
        return this.lastActiveDay;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkDiagnosticsWrapper)) {
            return false;
        }
        NetworkDiagnosticsWrapper that = (NetworkDiagnosticsWrapper) other;
        if (!Intrinsics.areEqual(today, that.today)) {
            return false;
        }
        if (!Intrinsics.areEqual(lastActiveDay, that.lastActiveDay)) {
            return false;
        }
        return true;
    }
}
