/*
 * Reads a little-endian FlatBuffers root table that has an int field at vtable offset 4 and a
 * vector of table offsets at vtable offset 6. fromBuffer reads the root offset at the buffer's
 * current position and binds the table there.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FlatBufferReader extends FlatBufferTable {
    public static FlatBufferReader fromBuffer(ByteBuffer buffer) {
        return initFromBuffer(buffer, new FlatBufferReader());
    }

    public static FlatBufferReader initFromBuffer(ByteBuffer byteBuffer, FlatBufferReader reader) {
        // Sets the byte order on the caller's buffer itself, not on a copy.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The root table offset is stored at the buffer's current position
        return reader.reset(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public FlatBufferReader reset(int offset, ByteBuffer buffer) {
        this.initTable(offset, buffer);
        return this;
    }

    public void initTable(int i, ByteBuffer byteBuffer) {
        bind(i, byteBuffer);
    }


    public final int getIntValue() {
        final int i = fieldOffset(4);
        // fieldOffset yields 0 when the field is absent, and the reader then returns 0 as the
        // default.
        if (i != 0) {
            return this.buffer.getInt(i + tablePosition);
        } else {
            return 0;
        }
    }

    public final FlatEntry getVectorItem(FlatEntry stringSlice, int i) {
        int vectorOffset = fieldOffset(6);
        // Example: for i = 2 the element's offset is read 8 bytes past the vector start. i must
        // lie in [0, getVectorLength()). The passed entry is rebound and returned, so one object
        // can be reused across items.
        if (vectorOffset != 0) {
            // Each vector element is a 4-byte offset to a table
            return stringSlice.assign(
                    indirect(vectorStart(vectorOffset) +
                            i * 4), buffer);
        }
        return null;
    }

    public final int getVectorLength() {
        int i = fieldOffset(6);
        if (i != 0) {
            return vectorLength(i);
        }
        return 0;
    }

}
