/*
 * Immutable metadata record for an envelope: its state, failure and limiting retry counts,
 * optional retry time, destination, type, dependency flags, priority and optional fence. New
 * records come from Companion.create, which starts with no retry time. State changes go through
 * withStatus, withDelay, withFailureRetry and withLimitingRetry. Each of these calls copy$default
 * with a bit mask, and copyWithFields builds a fresh instance, so the original is never modified.
 * The mask-taking constructor and the two $default helpers share one scheme: a set bit selects a
 * default or kept value in place of the passed argument.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EnvelopeMetadata {
    /**
     * Factory holder reached through the static companion field.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Bits in i4 pick defaults in place of arguments: 16 gives priority NORMAL, 32 gives
         * failureRetryCount 0, 64 gives limitingRetryCount 0, and 128 gives a null fence.
         */
        public static EnvelopeMetadata create$default(Companion companion, EnvelopeState envelopeState, EnvelopeType envelopeType, Destination destination, int i, Priority priority, int i2, int i3, Fence fence, int i4, Object obj) {
            return companion.create(envelopeState, envelopeType, destination, i, (i4 & 16) != 0 ? Priority.NORMAL : priority, (i4 & 32) != 0 ? 0 : i2, (i4 & 64) != 0 ? 0 : i3, (i4 & 128) != 0 ? null : fence);
        }

        /**
         * Passes mask 8 to the defaulting constructor, so retryAfter is always null on a freshly
         * created record.
         */
        public final EnvelopeMetadata create(EnvelopeState status, EnvelopeType type, Destination id, int dependencyFlags, Priority priority, int failureRetryCount, int limitingRetryCount, Fence fence) {
            return new EnvelopeMetadata(status, failureRetryCount, limitingRetryCount, null, id, type, dependencyFlags, priority, fence, 8, null);
        }
    }

    public static final Companion companion = new Companion(null);
    public final EnvelopeState status;
    public final int failureRetryCount;
    public final int limitingRetryCount;
    /**
     * Null means no retry time has been set; the with*Retry and withDelay copies fill it in.
     */
    public final Long retryAfter;
    public final Destination id;
    public final EnvelopeType type;
    public final int dependencyFlags;
    public final Priority priority;
    public final Fence fence;

    /**
     * Mask bits replace arguments with defaults: 4 sets limitingRetryCount to 0, 8 sets retryAfter
     * to null, 64 sets dependencyFlags to 0, 128 sets priority to NORMAL, and 256 sets fence to
     * null.
     */
    public EnvelopeMetadata(EnvelopeState status, int failureRetryCount, int limitingRetryCount, Long retryAfter, Destination id, EnvelopeType type, int dependencyFlags, Priority priority, Fence fence, int $mask, DefaultConstructorMarker $constructor_marker) {
        this(status, failureRetryCount, ($mask & 4) != 0 ? 0 : limitingRetryCount, ($mask & 8) != 0 ? null : retryAfter, id, type, ($mask & 64) != 0 ? 0 : dependencyFlags, ($mask & 128) != 0 ? Priority.NORMAL : priority, ($mask & 256) != 0 ? null : fence);
    }

    public EnvelopeMetadata(EnvelopeState status, int failureRetryCount, int limitingRetryCount, Long retryAfter, Destination id, EnvelopeType type, int dependencyFlags, Priority priority, Fence fence) {
        this.status = status;
        this.failureRetryCount = failureRetryCount;
        this.limitingRetryCount = limitingRetryCount;
        this.retryAfter = retryAfter;
        this.id = id;
        this.type = type;
        this.dependencyFlags = dependencyFlags;
        this.priority = priority;
        this.fence = fence;
    }
    /**
     * Bit n of i4 set means keep this record's value for the nth field, in declaration order from
     * status at bit 0 to fence at bit 256. A clear bit means use the passed argument.
     */
    public static EnvelopeMetadata copy$default(EnvelopeMetadata envelopeMetadata, EnvelopeState envelopeState, int i, int i2, Long l, Destination destination, EnvelopeType envelopeType, int i3, Priority priority, Fence fence, int i4, Object obj) {
        return envelopeMetadata.copyWithFields((i4 & 1) != 0 ? envelopeMetadata.status : envelopeState, (i4 & 2) != 0 ? envelopeMetadata.failureRetryCount : i, (i4 & 4) != 0 ? envelopeMetadata.limitingRetryCount : i2, (i4 & 8) != 0 ? envelopeMetadata.retryAfter : l, (i4 & 16) != 0 ? envelopeMetadata.id : destination, (i4 & 32) != 0 ? envelopeMetadata.type : envelopeType, (i4 & 64) != 0 ? envelopeMetadata.dependencyFlags : i3, (i4 & 128) != 0 ? envelopeMetadata.priority : priority, (i4 & 256) != 0 ? envelopeMetadata.fence : fence);
    }

    public final int getDependencyFlags() {
        return this.dependencyFlags;
    }

    /**
     * Mask 502 clears only bits 1 and 8, so status becomes DELAYED and retryAfter becomes the
     * given time; both retry counts and every other field are kept.
     */
    public final EnvelopeMetadata withDelay(long retryAfterT) {
        return copy$default(this, EnvelopeState.DELAYED, 0, 0, Long.valueOf(retryAfterT), null, null, 0, null, null, 502, null);
    }

    /**
     * Mask 510 clears only bit 1, so only status is replaced.
     */
    public final EnvelopeMetadata withStatus(EnvelopeState status) {
        return copy$default(this, status, 0, 0, null, null, null, 0, null, null, 510, null);
    }

    public final EnvelopeMetadata copyWithFields(EnvelopeState status, int failureRetryCount, int limitingRetryCount, Long retryAfter, Destination id, EnvelopeType type, int dependencyFlags, Priority priority, Fence fence) {
        return new EnvelopeMetadata(status, failureRetryCount, limitingRetryCount, retryAfter, id, type, dependencyFlags, priority, fence);
    }

    /**
     * Compares all nine fields; the enums compare by identity, and the nullable fields compare
     * through Intrinsics.areEqual, so two nulls count as equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EnvelopeMetadata)) {
            return false;
        }
        EnvelopeMetadata that = (EnvelopeMetadata)other;
        return this.status != that.status ? false : this.failureRetryCount == that.failureRetryCount && this.limitingRetryCount == that.limitingRetryCount && Intrinsics.areEqual(this.retryAfter, that.retryAfter) && Intrinsics.areEqual(this.id, that.id) && this.type == that.type && this.dependencyFlags == that.dependencyFlags && this.priority == that.priority && Intrinsics.areEqual(this.fence, that.fence);
    }

    public final int getFailureRetryCount() {
        return this.failureRetryCount;
    }

    /**
     * Mask 500 replaces status, failureRetryCount and retryAfter. For example, with counts 2 and 1
     * the result is DELAYED with counts 3 and 1 and the new retry time.
     */
    public final EnvelopeMetadata withFailureRetry(long retryAfterT) {
        return copy$default(this, EnvelopeState.DELAYED, this.failureRetryCount + 1, 0, Long.valueOf(retryAfterT), null, null, 0, null, null, 500, null);
    }

    /**
     * Mask 498 replaces status, limitingRetryCount and retryAfter, so counts 2 and 1 become 2 and
     * 2, and the failure count is left alone.
     */
    public final EnvelopeMetadata withLimitingRetry(long retryAfterT) {
        return copy$default(this, EnvelopeState.DELAYED, 0, this.limitingRetryCount + 1, Long.valueOf(retryAfterT), null, null, 0, null, null, 498, null);
    }

    /**
     * Folds the fields in declaration order with multiplier 31, and a null retryAfter or fence
     * adds 0. Status, id, type and priority are dereferenced directly, so they must be non-null
     * here.
     */
    public int hashCode() {
        int prefix = (this.status.hashCode() * 0x1F + Integer.hashCode(this.failureRetryCount)) * 0x1F + Integer.hashCode(this.limitingRetryCount);
        Long l = this.retryAfter;
        int result = ((((prefix * 0x1F + (l == null ? 0 : l.hashCode()))) * 0x1F + this.id.hashCode()) * 0x1F + this.type.hashCode()) * 0x1F + Integer.hashCode(this.dependencyFlags);
        int result1 = ((result * 0x1F + this.priority.hashCode()) * 0x1F) + (this.fence == null ? 0 : this.fence.hashCode());

        return result1;
    }

    public final Fence getFence() {
        return this.fence;
    }

    public final Destination getId() {
        return this.id;
    }

    public final int getLimitingRetryCount() {
        return this.limitingRetryCount;
    }

    public final Priority getPriority() {
        return this.priority;
    }

    public final Long getRetryAfter() {
        return this.retryAfter;
    }

    public final EnvelopeState getStatus() {
        return this.status;
    }

    public final EnvelopeType getType() {
        return this.type;
    }

    public String toString() {
        return "EnvelopeMetadata(status=" + this.status + ", failureRetryCount=" + this.failureRetryCount + ", limitingRetryCount=" + this.limitingRetryCount + ", retryAfter=" + this.retryAfter + ", id=" + this.id + ", type=" + this.type + ", dependencyFlags=" + this.dependencyFlags + ", priority=" + this.priority + ", fence=" + this.fence + ")";
    }
}
