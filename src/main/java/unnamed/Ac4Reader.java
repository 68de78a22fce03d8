/*
 * Splits an AC-4 elementary stream into frames. consume runs a three-state machine: it hunts for
 * the two-byte sync word, gathers a 16-byte header, then passes the rest of the frame to
 * trackOutput and ends it with a trackOutput.b call carrying timeUs. parseHeader publishes a
 * Format only when the header differs from the current one, and it sets the frame length and the
 * duration that moves timeUs forward from the value packetStarted set. createTracks must run
 * before consume, and seek sends parsing back to the sync search.
 */
package unnamed;

import androidx.media3.common.Format;

import com.google.common.base.Preconditions;

public final class Ac4Reader implements ElementaryStreamReader {

    public final String language;
    public final int selectionFlags;

    public final String roleFlags;

    public String trackId;

    public TrackOutput trackOutput;

    public Format format;
    public int frameSize;
    public long sampleDurationUs;
    public final BitReader headerBits = new BitReader(new byte[16]);
    public final ParsableByteArray headerBytes = new ParsableByteArray(this.headerBits.data);
    /**
     * parseState 0 searches for sync, 1 collects the header and 2 copies the frame body; bytesRead
     * counts bytes of the current frame, header bytes included.
     */
    public int parseState = 0;
    public int bytesRead = 0;
    public boolean seenSyncByte = false;
    public boolean hasCrc = false;
    /**
     * Sentinel for "no timestamp yet"; consume fails its checkState on finishing a frame while
     * this holds, so packetStarted has to come first.
     */
    public long timeUs = -9223372036854775807L;

    public Ac4Reader(String language) {
        // Delegates with a null roleFlags and a selectionFlags of 0.
        this(null, 0, language);
    }

    public Ac4Reader(String roleFlags, int selectionFlags, String language) {
        this.roleFlags = roleFlags;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    /**
     * Requests at most targetLength minus bytesRead bytes at offset bytesRead, so a header split
     * over several input buffers is assembled across calls; returns true once bytesRead reaches
     * targetLength.
     */
    private boolean fillBuffer(ParsableByteArray buffer, byte[] bytes, int targetLength) {
        int bytesNeeded = Math.min(buffer.a(), targetLength - this.bytesRead);
        buffer.u(bytes, this.bytesRead, bytesNeeded);
        this.bytesRead += bytesNeeded;
        return this.bytesRead == targetLength;
    }

    private void parseHeader() {
        this.headerBits.setPosition(0);
        Ac4Util.SyncInfo syncInfo = Ac4Util.g(this.headerBits);
        // The format is rebuilt and sent to trackOutput only when none exists yet, when syncInfo.c
        // or syncInfo.b differs from the current format's H or I, or when its p is not audio/ac4.
        if (this.format == null || syncInfo.c != this.format.H || syncInfo.b != this.format.I || !"audio/ac4".equals(this.format.p)) {
            this.format = new Format.Builder().k0(this.trackId).X(this.language).A0("audio/ac4").U(syncInfo.c).B0(syncInfo.b).o0(this.roleFlags).y0(this.selectionFlags).Q();
            this.trackOutput.d(this.format);
        }
        this.frameSize = syncInfo.d;
        // Integer division truncates: with e = 2048 and I = 48000 the duration is 2048000000 /
        // 48000 = 42666.
        this.sampleDurationUs = (syncInfo.e * 1000000L) / this.format.I;
    }

    // Sync word: 0xAC followed by 0x40 or 0x41.
    private boolean findSyncByte(ParsableByteArray buffer) {
        // seenSyncByte persists between calls, so a 0xAC at the end of one buffer pairs with 0x40
        // at the start of the next, and a second 0xAC keeps the search armed.
        int b;
        while (true) {
            if (buffer.a() <= 0) {
                return false;
            }
            if (!this.seenSyncByte) {
                this.seenSyncByte = buffer.Q() == 172;
            } else {
                b = buffer.Q();
                this.seenSyncByte = b == 172;
                if (b == 64 || b == 65) {
                    break;
                }
            }
        }
        // A second byte of 0x41 rather than 0x40 sets hasCrc, which consume uses to rebuild the
        // second header byte.
        this.hasCrc = b == 65;
        return true;
    }

    @Override
    public void consume(ParsableByteArray data) {
        Preconditions.checkNotNull(this.trackOutput);
        while (data.a() > 0) {
            switch (this.parseState) {
                case 0:
                    if (findSyncByte(data)) {
                        this.parseState = 1;
                        // findSyncByte already consumed the sync bytes, so they are written back
                        // (-84 is 0xAC) and bytesRead starts at 2.
                        this.headerBytes.f()[0] = -84;
                        this.headerBytes.f()[1] = (byte) (this.hasCrc ? 65 : 64);
                        this.bytesRead = 2;
                        break;
                    } else {
                        break;
                    }
                case 1:
                    if (fillBuffer(data, this.headerBytes.f(), 16)) {
                        parseHeader();
                        this.headerBytes.f0(0);
                        // The full 16-byte header goes to trackOutput ahead of the frame body.
                        this.trackOutput.a(this.headerBytes, 16);
                        this.parseState = 2;
                        break;
                    } else {
                        break;
                    }
                case 2:
                    // frameSize includes the header: with frameSize 100, this state passes the
                    // remaining 84 bytes, possibly over several consume calls.
                    int bytesToOutput = Math.min(data.a(), this.frameSize - this.bytesRead);
                    this.trackOutput.a(data, bytesToOutput);
                    this.bytesRead += bytesToOutput;
                    if (this.bytesRead == this.frameSize) {
                        Preconditions.checkState(this.timeUs != -9223372036854775807L);
                        this.trackOutput.b(this.timeUs, 1, this.frameSize, 0, null);
                        // The next frame's time is extrapolated; a later packetStarted overwrites
                        // it.
                        this.timeUs += this.sampleDurationUs;
                        this.parseState = 0;
                        break;
                    } else {
                        break;
                    }
            }
        }
    }

    @Override
    public void seek() {
        // Clears every parse flag and the timestamp, so the next consume starts a fresh sync
        // search.
        this.parseState = 0;
        this.bytesRead = 0;
        this.seenSyncByte = false;
        this.hasCrc = false;
        this.timeUs = -9223372036854775807L;
    }

    @Override
    public void packetFinished(boolean isEndOfInput) {
    }

    @Override
    public void createTracks(TrackingListener extractorOutput, TrackReader.IdGenerator idGenerator) {
        // generateNewId2 runs first so that getIdString and getId return the id for this track.
        idGenerator.generateNewId2();
        this.trackId = idGenerator.getIdString();
        this.trackOutput = extractorOutput.createSurface(idGenerator.getId(), 1);
    }

    @Override
    public void packetStarted(long timeUs, int samplePriority) {
        this.timeUs = timeUs;
    }
}
