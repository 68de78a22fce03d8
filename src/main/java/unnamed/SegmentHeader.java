/*
 * Parses an optional-field header from a byte source: a flag word selects which of time, duration,
 * a 100-entry table and a 4-byte skip follow. A trailing block, read only when at least 24 bytes
 * remain, yields a uz4 date and two 12-bit counts. Absent numbers are stored as -1 and absent
 * objects as null, and the getters check for these.
 */
package unnamed;

public final class SegmentHeader {
    public final h05.a config;
    public final uz4 date;
    public final long duration;
    public final long[] entries;
    public final int rows;
    public final long time;
    public final int columns;

    public SegmentHeader(h05.a format, long time, long duration, long[] entries, uz4 date, int rows, int columns) {
        // A new h05.a is built from the given format rather than storing the passed object.
        this.config = new h05.a(format);
        this.time = time;
        this.duration = duration;
        this.entries = entries;
        this.date = date;
        this.rows = rows;
        this.columns = columns;
    }

    public static SegmentHeader parse(h05.a format, hk5 data) {
        uz4 date;
        int rows;
        int columns;
        // Optional fields are present according to the flag bits.
        int flags = data.z();
        // An unset bit leaves time or duration at -1.
        long time = (flags & 1) != 0 ? (long) data.U() : -1;
        long duration = (flags & 2) != 0 ? data.S() : -1;
        long[] entries = (flags & 4) == 4 ? new long[100] : null;
        if (entries != null) {
            for (int i = 0; i < 100; i++) {
                entries[i] = data.Q();
            }
        }
        if ((flags & 8) != 0) {
            data.g0(4);
        }
        if (data.a() >= 24) {
            data.g0(11);
            int first = data.y();
            int second = data.Y();
            date = uz4.d(first, second, data.Y());
            data.g0(2);
            // Two 12-bit values packed into 24 bits.
            int packed = data.T();
            columns = packed & 4095;
            // Example: packed 0x123456 gives columns 0x456 (1110) and rows 0x123 (291).
            rows = (packed & 16773120) >> 12;
        } else {
            date = null;
            rows = -1;
            columns = -1;
        }
        return new SegmentHeader(format, time, duration, entries, date, rows, columns);
    }

    public long getStartTimeMicros() {
        // A missing or zero time yields the sentinel -9223372036854775807; otherwise time times
        // format.g, minus one, goes to ho8.c1 with format.d.
        if (this.time == -1 || this.time == 0) {
            return -9223372036854775807L;
        }
        h05.a format = this.config;
        return ho8.c1((this.time * format.g) - 1, format.d);
    }

    public zv4 getZoneSpec() {
        // With no parsed date there is nothing to wrap, so null is returned.
        if (this.date != null) {
            return new zv4(new zv4.a[]{this.date});
        }
        return null;
    }
}
