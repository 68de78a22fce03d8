/*
 * Carries one session's identifier, start time, partial id and a mutable status, and compares
 * instances by value across all four fields.
 */
package ai.belmetor.library.sessionreplay;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SRSessionMetadata {
    private final String uuid;
    private final long startTime;
    private final int partialId;
    private String status;

    private SRSessionMetadata(String uuid, long startTime, int partialId, String status) {
        this.uuid = uuid;
        this.startTime = startTime;
        this.partialId = partialId;
        this.status = status;
    }

    /**
     * Public entry point that takes an extra marker argument, ignores it, and only delegates to
     * the private constructor.
     */
    public SRSessionMetadata(String uuid, long startTime, int partialId, String status, DefaultConstructorMarker marker) {
        this(uuid, startTime, partialId, status);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SRSessionMetadata)) {
            return false;
        }
        SRSessionMetadata other = (SRSessionMetadata) obj;
        return Intrinsics.areEqual(this.uuid, other.uuid) && this.startTime == other.startTime && this.partialId == other.partialId && Intrinsics.areEqual(this.status, other.status);
    }

    public final int getPartialId() {
        return this.partialId;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getUuid() {
        return this.uuid;
    }

    @Override
    public int hashCode() {
        // Unlike equals, which tolerates nulls, this dereferences uuid and status, so both must be
        // non-null here. Because status is included, calling setStatus changes the hash of an
        // instance already stored in a hash-based collection.
        return (((((this.uuid.hashCode() * 31) + Long.hashCode(this.startTime)) * 31) + Integer.hashCode(this.partialId)) * 31) + this.status.hashCode();
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The partial id prints as unsigned, so a stored -1 shows as 4294967295.
        return "SRSessionMetadata(uuid=" + this.uuid + ", startTime=" + this.startTime + ", partialId=" + Integer.toUnsignedString(this.partialId) + ", status=" + this.status + ")";
    }
}
