/*
 * Immutable value pairing an event id and timestamp with its type and structure wrapper, with
 * equality, hashing and text built from all four fields, so two events with the same fields act as
 * one key.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ContentCaptureEvent {
    public final int id;
    public final long timestamp;
    public final ContentCaptureEventType type;
    public final ViewStructureWrapper structureCompat;

    public ContentCaptureEvent(int id, long timestamp, ContentCaptureEventType type,
                               ViewStructureWrapper structureCompat) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.structureCompat = structureCompat;
    }

    public final int getId() {
        return id;
    }

    public final ViewStructureWrapper getStructureCompat() {
        return structureCompat;
    }

    public final ContentCaptureEventType getType() {
        return type;
    }

    /**
     * Equal only when all four fields match; type is compared by reference and the wrapper through
     * Kotlin's null-tolerant areEqual.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContentCaptureEvent)) {
            return false;
        }
        ContentCaptureEvent that = (ContentCaptureEvent) o;
        if (id != that.id) {
            return false;
        }
        if (timestamp != that.timestamp) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        if (!Intrinsics.areEqual(structureCompat, that.structureCompat)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {

        // Folds the fields in the same order as equals with the multiplier 31, so equal events
        // hash alike.
        int hashCode = Integer.hashCode(id);
        hashCode = hashCode * 31 + Long.hashCode(timestamp);
        hashCode = hashCode * 31 + type.hashCode();
        // A null wrapper contributes 0 instead of throwing, matching equals, which treats two null
        // wrappers as equal.
        hashCode = hashCode * 31 + (structureCompat == null ? 0 : this.structureCompat.hashCode());

        return hashCode;
    }

    @Override
    public String toString() {
        return "ContentCaptureEvent(id=" + this.id + ", timestamp=" + this.timestamp + ", type=" + this.type + ", structureCompat=" + this.structureCompat + ')';
    }
}
