package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EnvelopeMetadata2 {
    
    /**
     * Character count of a hex fence id, twice HEX_ID_HALF_LENGTH, which is its byte count.
     */
    private static final int HEX_ID_LENGTH = 24;

    /**
     * Written as one byte, so only the low 8 bits survive toBytes; read rejects any value but 7.
     */
    public final int version;
    public final int flags;
    public final Priority priority;
    public final EnvelopeType type;
    public final EnvelopeState status;
    public final int failureRetryCount;
    /**
     * withRecord and fromRecord store a null record retry time as 0.
     */
    public final long retryAfter;
    public final int dependencyFlags;
    /**
     * With no fence id, toBytes writes 12 zero bytes and fromRecord leaves flag value 4 clear.
     */
    public final FenceId fenceId;
    public final int limitingRetryCount;

    public EnvelopeMetadata2(int version, int flags, Priority priority, EnvelopeType type, EnvelopeState status, int failureRetryCount, long retryAfter, int dependencyFlags, FenceId fenceId, int limitingRetryCount) {
        // Calling getClass on a null priority, type or status throws NullPointerException, so
        // those three are required; fenceId may be null.
        priority.getClass();
        type.getClass();
        status.getClass();
        this.version = version;
        this.flags = flags;
        this.priority = priority;
        this.type = type;
        this.status = status;
        this.failureRetryCount = failureRetryCount;
        this.retryAfter = retryAfter;
        this.dependencyFlags = dependencyFlags;
        this.fenceId = fenceId;
        this.limitingRetryCount = limitingRetryCount;
    }
    private static final int HEX_ID_HALF_LENGTH = 12;
    public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * hexToBytes converts a string only when it matches this pattern.
     */
    public static final Regex HEX_ID_PATTERN = new Regex("[0-9a-f]{24}");
    private static final int HEX_ID_HEX_RADIX = 16;
    public static final Codec CODEC = new Codec(null);

    public static final Regex getHexIdPattern() {
        return HEX_ID_PATTERN;
    }

    public static final char[] getHexDigits() {
        return HEX_DIGITS;
    }

    // A set bit in mask keeps the source's value for the matching parameter.
    public static EnvelopeMetadata2 copy$default(EnvelopeMetadata2 source, int version, int flags, Priority priority, EnvelopeType type, EnvelopeState status, int failureRetryCount, long retryAfter, int dependencyFlags, FenceId fenceId, int limitingRetryCount,
            int mask, Object marker) {
        // Example: mask 0x3 keeps the source's version and flags and takes the other eight values
        // from the arguments.
        return source.copy((mask & 1) != 0 ? source.version : version, (mask & 2) != 0 ? source.flags : flags, (mask & 4) != 0 ? source.priority : priority,
                (mask & 8) != 0 ? source.type : type, (mask & 0x10) != 0 ? source.status : status, (mask & 0x20) != 0 ? source.failureRetryCount : failureRetryCount,
                (mask & 0x40) != 0 ? source.retryAfter : retryAfter, (mask & 0x80) != 0 ? source.dependencyFlags : dependencyFlags, (mask & 0x100) != 0 ? source.fenceId : fenceId,
                (mask & 0x200) != 0 ? source.limitingRetryCount : limitingRetryCount);
    }

    public final EnvelopeMetadata toRecord(Destination destination) {
        // A zero retryAfter means no retry time is set.
        Long retryAfterValue = this.retryAfter == 0L ? null : Long.valueOf(this.retryAfter);
        // The fence's flag comes from flags value 2 through hasFlagFence; with no fence id the
        // record gets no fence.
        Fence fence = this.fenceId != null ? new Fence(this.fenceId, hasFlagFence()) : null;
        return new EnvelopeMetadata(this.status, this.failureRetryCount, this.limitingRetryCount, retryAfterValue, destination, this.type, this.dependencyFlags, this.priority, fence);
    }

    public final EnvelopeMetadata2 copy(int version, int flags, Priority priority, EnvelopeType type, EnvelopeState status, int failureRetryCount, long retryAfter, int dependencyFlags, FenceId fenceId, int limitingRetryCount) {
        return new EnvelopeMetadata2(version, flags, priority, type, status, failureRetryCount, retryAfter, dependencyFlags, fenceId, limitingRetryCount);
    }

    // Takes the scheduling fields from the record; version, flags and fence id are kept.
    public final EnvelopeMetadata2 withRecord(EnvelopeMetadata record) {
        EnvelopeState status = record.getStatus();
        int failureRetryCount = record.getFailureRetryCount();
        int limitingRetryCount = record.getLimitingRetryCount();
        Long retryAfter = record.getRetryAfter();
        long retryAfterValue = retryAfter != null ? retryAfter.longValue() : 0L;
        int dependencyFlags = record.getDependencyFlags();
        // 259 is 0x100 | 0x2 | 0x1, the mask bits for fenceId, flags and version, so the zeros and
        // null passed for them are replaced by this object's own values.
        return copy$default(this, 0, 0, record.getPriority(), record.getType(), status, failureRetryCount, retryAfterValue, dependencyFlags, null, limitingRetryCount, 259, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EnvelopeMetadata2)) {
            return false;
        }
        EnvelopeMetadata2 other = (EnvelopeMetadata2) o;
        if (this.version != other.version) {
            return false;
        }
        if (this.flags != other.flags) {
            return false;
        }
        if (this.priority != other.priority) {
            return false;
        }
        if (this.type != other.type) {
            return false;
        }
        if (this.status != other.status) {
            return false;
        }
        if (this.failureRetryCount != other.failureRetryCount) {
            return false;
        }
        if (this.retryAfter != other.retryAfter) {
            return false;
        }
        if (this.dependencyFlags != other.dependencyFlags) {
            return false;
        }
        // Priority, type and status are compared by reference with !=; fenceId goes through
        // Intrinsics.areEqual, which also treats two nulls as equal.
        if (!Intrinsics.areEqual(this.fenceId, other.fenceId)) {
            return false;
        }
        return this.limitingRetryCount == other.limitingRetryCount;
    }
    
    public final boolean hasFlagFence() {
        return (this.flags & 2) != 0;
    }

    // Fixed 43-byte layout; the fence id is written as 12 raw bytes.
    public final byte[] toBytes() {
        // Layout in ByteBuffer's default big-endian order: version, flags and priority code take 1
        // byte each (3), type code, status code and failureRetryCount 4 each (15), retryAfter 8
        // (23), dependencyFlags 4 (27), fence id 12 (39), limitingRetryCount 4 (43).
        ByteBuffer buffer = ByteBuffer.allocate(43);
        // The byte casts keep only the low 8 bits of version, flags and the priority code.
        buffer.put((byte) this.version);
        buffer.put((byte) this.flags);
        buffer.put((byte) this.priority.getCode());
        buffer.putInt(this.type.getCode());
        buffer.putInt(this.status.getCode());
        buffer.putInt(this.failureRetryCount);
        buffer.putLong(this.retryAfter);
        buffer.putInt(this.dependencyFlags);
        Codec codec = CODEC;
        FenceId fenceId = this.fenceId;
        // The 12 fence bytes are written whether or not flags holds value 4; read uses that flag
        // to decide whether to decode them.
        buffer.put(codec.hexToBytes(fenceId != null ? fenceId.getValue() : null));
        buffer.putInt(this.limitingRetryCount);
        return buffer.array();
    }

    @Override
    public int hashCode() {
        // Chains all ten fields with multiply-by-31 in the same order as equals, so equal objects
        // hash alike; a null fenceId adds 0.
        int result = (((((((Integer.hashCode(this.version) * 31 + Integer.hashCode(this.flags)) * 31 + this.priority.hashCode()) * 31 + this.type.hashCode()) * 31
                + this.status.hashCode()) * 31 + Integer.hashCode(this.failureRetryCount)) * 31 + Long.hashCode(this.retryAfter)) * 31 + Integer.hashCode(this.dependencyFlags)) * 31;
        FenceId fenceId = this.fenceId;
        return (result + (fenceId == null ? 0 : fenceId.hashCode())) * 31 + Integer.hashCode(this.limitingRetryCount);
    }

    @Override
    public String toString() {
        return "FileEnvelopeMetadata(version=" + this.version + ", flags=" + this.flags + ", priority=" + this.priority + ", type=" + this.type + ", status="
                + this.status + ", failureRetryCount=" + this.failureRetryCount + ", retryAfter=" + this.retryAfter + ", dependencyFlags=" + this.dependencyFlags + ", fenceId=" + this.fenceId
                + ", limitingRetryCount=" + this.limitingRetryCount + ")";
    }
    
    public static final class Codec {

        public Codec() {
        }

        public Codec(DefaultConstructorMarker marker) {
            this();
        }

        public final EnvelopeMetadata2 fromRecord(EnvelopeMetadata record) {
            int flags;
            if (record.getFence() != null) {
                // Value 4 marks that a fence exists; value 2 is added below when the fence's own
                // flag is set, so a flagged fence gives flags 6.
                flags = 4;
            } else {
                flags = 0;
            }
            Fence fence = record.getFence();
            if (fence != null && fence.hasFlag()) {
                flags |= 2;
            }
            Long retryAfter = record.getRetryAfter();
            Fence recordFence = record.getFence();
            // A null retry time becomes 0 and the fence id is taken from the record's fence when
            // there is one.
            return new EnvelopeMetadata2(7, flags, record.getPriority(), record.getType(), record.getStatus(), record.getFailureRetryCount(),
                    retryAfter != null ? retryAfter.longValue() : 0L, record.getDependencyFlags(),
                    recordFence != null ? recordFence.getId() : null, record.getLimitingRetryCount());
        }

        public final EnvelopeMetadata2 read(RandomAccessFile file) throws IOException {
            byte[] bytes = new byte[43];
            // readFully throws EOFException if the file ends before all 43 bytes are read.
            file.readFully(bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // Masking with 0xff reads the byte as unsigned 0 to 255, undoing the narrowing done in
            // toBytes.
            int version = buffer.get() & 0xff;
            if (version == 7) {
                byte rawFlags = buffer.get();
                int flags = rawFlags & 0xff;
                try {
                    Priority priority = Priority.Companion.fromCode(buffer.get() & 0xff);
                    EnvelopeType type = EnvelopeType.Companion.fromCode(buffer.getInt());
                    EnvelopeState status = EnvelopeState.Companion.fromCode(buffer.getInt());
                    int failureRetryCount = buffer.getInt();
                    long retryAfter = buffer.getLong();
                    int dependencyFlags = buffer.getInt();
                    byte[] fenceBytes = new byte[HEX_ID_HALF_LENGTH];
                    // The 12 fence bytes are always consumed so limitingRetryCount is read at the
                    // right offset, even when no fence is stored.
                    buffer.get(fenceBytes);
                    // Flag bit 4 marks a stored fence id.
                    FenceId fenceId = (rawFlags & 4) != 0 ? FenceId.Companion.fromString(toHex(fenceBytes)) : null;
                    int limitingRetryCount = buffer.getInt();
                    return new EnvelopeMetadata2(version, flags, priority, type, status, failureRetryCount, retryAfter, dependencyFlags, fenceId, limitingRetryCount);
                } catch (IllegalArgumentException e) {
                    throw new IOException("Corrupt envelope prefix (unreadable scheduling field)", e);
                }
            }
            // Any other version goes to IoErrors.raise; the null return is reached only if that
            // call returns normally.
            IoErrors.raise("Unsupported prefix version ", version, " (expected 7)");
            return null;
        }

        public final String toHex(byte[] bytes) {
            StringBuilder builder = new StringBuilder(HEX_ID_LENGTH);
            for (byte value : bytes) {
                // High nibble first; the 0xff mask keeps a negative byte from shifting in sign
                // bits, e.g. byte 0xa3 (-93) gives indexes 10 and 3, text "a3".
                builder.append(EnvelopeMetadata2.getHexDigits()[(value & 0xff) >>> 4]);
                builder.append(EnvelopeMetadata2.getHexDigits()[value & 0xf]);
            }
            return builder.toString();
        }

        // Returns 12 zero bytes unless the string is a 24-digit lowercase hex id.
        public final byte[] hexToBytes(String hex) {
            byte[] bytes = new byte[HEX_ID_HALF_LENGTH];
            if (hex != null && EnvelopeMetadata2.getHexIdPattern().matches(hex)) {
                for (int i = 0; i < HEX_ID_HALF_LENGTH; i++) {
                    int start = i * 2;
                    // Each pair of characters is parsed as base 16 and narrowed to a byte, e.g.
                    // "ff" parses to 255 and is stored as -1, which toHex turns back into "ff".
                    bytes[i] = (byte) Integer.parseInt(hex.substring(start, start + 2), CharChecks.checkRadix(HEX_ID_HEX_RADIX));
                }
            }
            return bytes;
        }
    }
}
