/*
 * Pairs a work spec id with a generation number. Two instances are equal only when both the id and
 * the generation match, and hashCode combines the same two fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Identifies a work spec at a specific generation.
 */

public final class WorkGenerationId {
    public final String workSpecId;
    public final int generation;

    public WorkGenerationId(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }

    public final int getGeneration() {
        return this.generation;
    }

    public final String getWorkSpecId() {
        return this.workSpecId;
    }

    @Override
    public boolean equals(Object other) {
        // Identical references skip the field checks and count as equal.
        if (this != other) {
            if (!(other instanceof WorkGenerationId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.workSpecId, ((WorkGenerationId) other).workSpecId) ||
                    this.generation != ((WorkGenerationId) other).generation) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the id's hash times 31 plus the generation, e.g. generation 2 adds 2 to 31
        // times the id hash.
        return this.workSpecId.hashCode() * 31 + Integer.hashCode(this.generation);
    }

    @Override
    public String toString() {
        return "WorkGenerationalId(workSpecId=" + this.workSpecId + ", generation=" + this.generation + ")";
    }
}
