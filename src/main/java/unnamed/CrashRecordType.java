/*
 * Enum of crash record kinds, each tied to a marker string. The companion's fromMarker maps a
 * marker back to its constant, and allValues returns the constants as an array.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum CrashRecordType {
    JVM("jvm");

    public static final Companion Companion = new Companion(null);
    public final String marker;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final CrashRecordType fromMarker(String str) {
            // getClass() here only forces a NullPointerException for a null marker before the
            // search starts.
            str.getClass();
            CrashRecordType[] values = CrashRecordType.values();
            CrashRecordType match = null;
            int i = 0;
            // Scans the constants in declaration order and stops at the first whose marker equals
            // the argument, so fromMarker("jvm") returns JVM.
            for (int length = values.length; i < length; length = length) {
                CrashRecordType other = values[i];
                if (Intrinsics.areEqual(other.getMarker(), str)) {
                    match = other;
                }
                if (match != null) {
                    break;
                }
                i++;
            }
            if (match != null) {
                return match;
            }
            // An unmatched marker is passed to ArgumentErrorWithSuffix.throwWithMessage along with the marker
            // text.
            ArgumentErrorWithSuffix.throwWithMessage("Unknown crash type marker: ", str);
            return null;
        }
    }

    CrashRecordType(String str) {
        this.marker = str;
    }

    public static final CrashRecordType[] allValues() {
        // Builds a new array on every call, listing JVM only.
        return new CrashRecordType[]{JVM};
    }

    public final String getMarker() {
        return this.marker;
    }
}
