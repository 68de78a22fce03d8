/*
 * Immutable set of int flags backed by a SparseBooleanArray, built once through Builder. build
 * hands the builder's own array to the new set, and the built flag blocks later adds that would
 * change it. Equality and hashing walk keys in sorted index order.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.google.common.base.Preconditions;

public final class SparseBoolSet {
    public static final class Builder {
        public final SparseBooleanArray flags = new SparseBooleanArray();
        public boolean built;

        public Builder add(int flag) {
            Preconditions.checkState(!built);
            // append keeps the keys sorted even when a flag arrives out of order, and adding a
            // duplicate flag leaves one entry.
            flags.append(flag, true);
            return this;
        }

        public Builder addAllFrom(SparseBoolSet sparseBoolSet) {
            for (int i = 0; i < sparseBoolSet.size(); ++i) {
                // Each key passes through add, so this also throws once the builder is built.
                add(sparseBoolSet.keyAt(i));
            }
            return this;
        }

        public Builder addAll(int... flags) {
            for (int flag : flags) {
                add(flag);
            }
            return this;
        }

        public Builder addIf(int flag, boolean condition) {
            return condition ? add(flag) : this;
        }

        public SparseBoolSet build() {
            Preconditions.checkState(!built);
            built = true;
            return new SparseBoolSet(flags);
        }
    }

    public final SparseBooleanArray flags;

    public SparseBoolSet(SparseBooleanArray flags) {
        this.flags = flags;
    }

    public boolean contains(int flag) {
        // Absent flags return false.
        return flags.get(flag);
    }

    public int keyAt(int index) {
        // Throws IndexOutOfBoundsException for an index below 0 or at or above size().
        Preconditions.checkElementIndex(index, size());
        return flags.keyAt(index);
    }

    public int size() {
        return flags.size();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SparseBoolSet)) {
            return false;
        }
        SparseBoolSet set = (SparseBoolSet) other;
        if (flags.size() != set.flags.size()) {
            return false;
        }
        // Keys are kept sorted, so equal sets line up index by index.
        for (int i = 0; i < flags.size(); ++i) {
            if (flags.keyAt(i) != set.flags.keyAt(i) || flags.valueAt(i) != set.flags.valueAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the size and folds in each key and value, e.g. the single flag 3 gives
        // 1*31+3 = 34, then 34*31+1 = 1055.
        int hash = flags.size();
        for (int i = 0; i < flags.size(); ++i) {
            hash = 31 * hash + flags.keyAt(i);
            hash = 31 * hash + (flags.valueAt(i) ? 1 : 0);
        }
        return hash;
    }
}
