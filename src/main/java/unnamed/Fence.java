/*
 * Immutable pair of an id and a master flag, compared by value. Two fences are equal only when
 * their ids are equal, compared null-safely, and their flags match.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A fence token: its id and whether the holder is the master.
 */
public final class Fence {

    public final FenceId id;
    public final boolean isMaster;

    public Fence(final FenceId id, final boolean isMaster) {
        this.id = id;
        this.isMaster = isMaster;
    }

    public final FenceId getId() {
        return this.id;
    }

    public final boolean getIsMaster() {
        return this.isMaster;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Fence)) {
            return false;
        }
        Fence fence = (Fence) other;
        if (!Intrinsics.areEqual(this.id, fence.id)) {
            return false;
        }
        if (this.isMaster != fence.isMaster) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the id's hash with the flag. An id hashing to 7 gives 7 * 31 + 1 = 218 for a
        // master and 217 otherwise.
        int result = this.id.hashCode();
        return (result * 31) + (this.isMaster ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Fence(id=" + this.id + ", isMaster=" + this.isMaster + ")";
    }
}
