/*
 * Value object pairing a list of entries that ended normally with a hanging entry that may be
 * null. Equality, hash code and string form are derived from both fields.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class RecoveryResult {

    public final List<TimedEntry> legitimatelyEnded;
    public final TimedEntry hanging;

    public RecoveryResult(List<TimedEntry> legitimatelyEnded, TimedEntry hanging) {
        this.legitimatelyEnded = legitimatelyEnded;
        this.hanging = hanging;
    }

    public final TimedEntry getHanging() {
        return hanging;
    }

    public final List<TimedEntry> getLegitimatelyEnded() {
        return legitimatelyEnded;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RecoveryResult)) {
            return false;
        }

        RecoveryResult other = (RecoveryResult) obj;

        // Intrinsics.areEqual compares with null safety, so two nulls count as equal and otherwise
        // equals is used.
        if (!Intrinsics.areEqual(legitimatelyEnded, other.legitimatelyEnded)) {
            return false;
        }

        if (!Intrinsics.areEqual(hanging, other.hanging)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null hanging entry adds 0 after the multiply, which matches equals treating two nulls
        // as equal. Example: a list hash of 5 and a null hanging entry give 155.
        int result = legitimatelyEnded.hashCode();

        result = 31 * result;
        if (hanging != null) {
            result += hanging.hashCode();
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("RecoveryResult(");
        builder.append("legitimatelyEnded=");
        builder.append(legitimatelyEnded);
        builder.append(", hanging=");
        builder.append(hanging);
        builder.append(")");

        return builder.toString();
    }
}
