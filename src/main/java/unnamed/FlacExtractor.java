/*
 * Parses a FLAC stream one step per c call, chosen by state; each step sets the next state in the
 * order of the STATE_ constants, ending in repeated frame reads. The header steps fill
 * streamInfoBuffer, streamInfo, minFrameSize and the track format, and outputSeekMap picks a seek
 * map. readFrames fills frameBuffer, uses findSyncPosition to locate the next frame, writes the
 * bytes before it to trackOutput and emits metadata for each finished frame. b must come first,
 * since these steps write to output and trackOutput; a resets the counters for a seek.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.io.IOException;

public final class FlacExtractor implements d32 {

    /**
     * Each call returns a one-element array holding a new extractor with flags 0.
     */
    public static final i32 FACTORY = () -> new d32[] {new FlacExtractor()};

    /**
     * Size of frameBuffer and the most one readFrames call will hold at once.
     */
    private static final int MAX_FRAME_SIZE_BYTES = 32 * 1024;
    /**
     * Candidate headers are tried only where this many bytes remain, and compaction starts once
     * both the unread bytes and the free tail drop below it.
     */
    private static final int FRAME_HEADER_SIZE = 16;
    /**
     * Filled with exactly 42 bytes by readStreamInfoBytes and later passed to streamInfo.g to
     * build the track format.
     */
    public final byte[] streamInfoBuffer = new byte[42];
    public final hk5 frameBuffer =
            new hk5(new byte[MAX_FRAME_SIZE_BYTES], 0);
    public final boolean skipId3;
    public final il2.a frameInfo;

    public f32 output;
    public m88 trackOutput;
    public int minFrameSize;

    public zv4 id3Metadata;
    public ml2 streamInfo;
    public fl2 seeker;

    public int firstFramePosition;
    public int samplesWritten;
    /**
     * Sample number of the current frame; -1 means readFrames must compute it from the input
     * before reading any bytes.
     */
    public long sampleNumber;

    public FlacExtractor() {
        this(0);
    }

    public FlacExtractor(int flags) {
        this.skipId3 = (flags & 1) != 0;
        this.frameInfo = new il2.a();
        this.state = STATE_READ_ID3_METADATA;
    }

    /**
     * A position of 0 restarts from the ID3 step; any other position keeps the state and, when a
     * seeker exists, passes timeUs to it.
     */
    @Override
    public void a(long position, long timeUs) {
        if (position == 0L) {
            this.state = STATE_READ_ID3_METADATA;
        } else {
            if (this.seeker != null) {
                this.seeker.h(timeUs);
            }
        }
        // A seek to time 0 starts counting at sample 0; any other time sets -1 so readFrames
        // computes the sample number first.
        this.sampleNumber = timeUs != 0L ? -1L : 0L;
        this.samplesWritten = 0;
        this.frameBuffer.b0(0);
    }

    @Override
    public void b(f32 output) {
        this.output = output;
        this.trackOutput = output.t(0, 1);
        output.p();
    }

    /**
     * Every step except readFrames returns 0; the frame step's own result, including -1 at the end
     * of input, is passed through.
     */
    @Override
    public int c(e32 input, o86 seekPosition) throws IOException {

        switch (this.state) {
            case STATE_READ_ID3_METADATA:
                this.readId3Metadata(input);
                return 0;
            case STATE_READ_FLAC_HEADER:
                this.readStreamInfoBytes(input);
                return 0;
            case STATE_SKIP_TO_FIRST_FRAME:
                this.skipToFirstFrame(input);
                return 0;
            case STATE_READ_FLAC_HEADER_REMAINDER:
                this.readFlacHeaders(input);
                return 0;
            case STATE_OUTPUT_SEEK_MAP:
                this.outputSeekMap(input);
                return 0;
            case STATE_READ_FRAMES:
                return this.readFrames(input, seekPosition);
            default:
                StateErrors.failState();
                return 0;
        }
    }

    @Override
    public boolean d(e32 input) throws IOException {
        jl2.c(input, false);
        return jl2.a(input);
    }

    @Override
    public void release() {}

    public final void readId3Metadata(e32 input) throws IOException {
        this.id3Metadata = jl2.d(input, !this.skipId3);
        this.state = STATE_READ_FLAC_HEADER;
    }

    public final void readStreamInfoBytes(e32 input) throws IOException {
        input.m(this.streamInfoBuffer, /* offset= */ 0, this.streamInfoBuffer.length);
        input.e();
        this.state = STATE_SKIP_TO_FIRST_FRAME;
    }

    public final void skipToFirstFrame(e32 input) throws IOException {
        jl2.i(input);
        this.state = STATE_READ_FLAC_HEADER_REMAINDER;
    }

    public final void readFlacHeaders(e32 input) throws IOException {
        final jl2.a metadataCollector = new jl2.a(this.streamInfo);
        var isLastBlock = false;
        // Reads metadata blocks one per pass until jl2.e returns true, refreshing streamInfo from
        // metadataCollector.a after every block, so the value kept is the one after the last
        // block.
        while (!isLastBlock) {
            isLastBlock = jl2.e(input, metadataCollector);
            this.streamInfo = ho8.i(metadataCollector.a);
        }
        final ml2 streamInfo = Preconditions.checkNotNull(this.streamInfo);
        // A streamInfo.c of 0 gives 6, while 20 stays 20.
        this.minFrameSize = Math.max(streamInfo.c, 6);
        final androidx.media3.common.Format format =
                streamInfo.g(this.streamInfoBuffer, this.id3Metadata);
        ho8.i(this.trackOutput).d(format.b().X("audio/flac").Q());
        ho8.i(this.trackOutput).f(streamInfo.f());
        this.state = STATE_OUTPUT_SEEK_MAP;
    }

    public final void outputSeekMap(e32 input) throws IOException {
        // The field takes jl2.b's value, while createSeekMap's first argument is
        // input.getPosition(); fl2 receives both.
        this.firstFramePosition = jl2.b(input);
        ho8.i(this.output).l(this.createSeekMap(input.getPosition(), input.getLength()));
        this.state = STATE_READ_FRAMES;
    }

    /**
     * A non-empty seek table gives ll2; failing that, a known length (not -1) with streamInfo.j
     * above 0 gives a new fl2, which is kept in seeker; otherwise s67.b is built from
     * streamInfo.f().
     */
    public final s67 createSeekMap(long firstFramePosition, long streamLength) {
        Preconditions.checkNotNull(this.streamInfo);
        final ml2 streamInfo = this.streamInfo;
        final ml2.a seekTable = streamInfo.k;
        if (seekTable != null && seekTable.a.length > 0) {
            return new ll2(streamInfo, firstFramePosition);
        } else if (streamLength != -1L && streamInfo.j > 0L) {
            this.seeker = new fl2(streamInfo, this.firstFramePosition, firstFramePosition, streamLength);
            return this.seeker.b();
        }

        return new s67.b(streamInfo.f());
    }

    public final int readFrames(e32 input, o86 output) throws IOException {
        Preconditions.checkNotNull(this.trackOutput);
        Preconditions.checkNotNull(this.streamInfo);
        final fl2 seeker = this.seeker;
        // While the seeker reports d() true, the call is handed to it and no frame bytes are read.
        if (seeker != null && seeker.d()) {
            return seeker.c(input, output);
        } else if (this.sampleNumber == -1L) {
            this.sampleNumber = il2.j(input, this.streamInfo);
            return 0;
        }

        final var flacFrameBufferData = this.frameBuffer.j();

        var reachedEndOfInput = false;
        // Check if the frame buffer has spare space that hasn't been populated with data yet. If it
        // does, populate this space before searching for frames.
        if (flacFrameBufferData < MAX_FRAME_SIZE_BYTES) {
            // Only the free tail is filled: with 30000 bytes buffered, up to 2768 more are read at
            // offset 30000.
            final var bytesRead =
                    input.read(
                            this.frameBuffer.f(),
                            /* offset= */ flacFrameBufferData,
                            MAX_FRAME_SIZE_BYTES - flacFrameBufferData);
            reachedEndOfInput = bytesRead == -1;

            if (!reachedEndOfInput) {
                this.frameBuffer.e0(flacFrameBufferData + bytesRead);
            } else {
                // At end of input with nothing left in frameBuffer, the last frame's metadata is
                // emitted and -1 ends the read.
                if (this.frameBuffer.a() == 0) {
                    this.outputSampleMetadata();
                    return -1;
                }
            }
        }

        final var nextFrameStartPosition = this.frameBuffer.g();
        // With minFrameSize 6, 2 bytes already written and frameBuffer.a() at 100, the search
        // start moves 4 bytes ahead; min stops the move going past frameBuffer.a().
        if (this.samplesWritten < this.minFrameSize) {
            // The next frame can't start before the minimum frame size has been written.
            this.frameBuffer.g0(Math.min(this.minFrameSize - this.samplesWritten, this.frameBuffer.a()));
        }

        final var sampleNumberOfNextFrame =
                findSyncPosition(this.frameBuffer, reachedEndOfInput);

        // The bytes passed while searching belong to the current frame.
        final var bytesToAddToFrame = this.frameBuffer.g() - nextFrameStartPosition;
        // findSyncPosition left the position at the sync point, so it is moved back to where this
        // pass began before the bytes are passed on.
        this.frameBuffer.f0(nextFrameStartPosition);

        this.trackOutput.a(this.frameBuffer, bytesToAddToFrame);
        this.samplesWritten += bytesToAddToFrame;

        // With -1 no next frame has been found yet, so the current frame stays open and later
        // calls keep adding to samplesWritten.
        if (sampleNumberOfNextFrame != -1L) {
            // We've reached the next frame. Output sample metadata for the current frame.
            this.outputSampleMetadata();
            // Reset output progress so we're ready to queue bytes for the next frame as normal.
            this.samplesWritten = 0;
            this.sampleNumber = sampleNumberOfNextFrame;
        }

        // Move the remaining bytes to the front once little space is left.
        final var limit = this.frameBuffer.f().length - this.frameBuffer.j();
        // With frameBuffer.j() at 32760 the free tail is 8; if 10 unread bytes remain, they are
        // copied to index 0 and then f0(0) and e0(10) are applied.
        if (this.frameBuffer.a() < FRAME_HEADER_SIZE && limit < FRAME_HEADER_SIZE) {
            final var bytesRemaining = this.frameBuffer.a();
            System.arraycopy(
                    this.frameBuffer.f(),
                    this.frameBuffer.g(),
                    this.frameBuffer.f(),
                    /* destPos= */ 0,
                    bytesRemaining);
            this.frameBuffer.f0(0);
            this.frameBuffer.e0(bytesRemaining);
        }

        return 0;
    }

    /**
     * Returns the first sample number of the next frame found in the buffer, or -1 if no frame was
     * found.
     */
    public final long findSyncPosition(hk5 buffer, boolean mayBeLastFrame) {
        Preconditions.checkNotNull(this.streamInfo);

        int candidatePos;
        // The first pass tries each candidate that still has FRAME_HEADER_SIZE bytes after it; on
        // a match the position is left at the match and frameInfo.a is returned.
        for (candidatePos = buffer.g(); candidatePos <= buffer.j() - FRAME_HEADER_SIZE; candidatePos++) {
            buffer.f0(candidatePos);
            if (il2.d(
                    buffer,
                    streamInfo,
                    firstFramePosition,
                    this.frameInfo)) {
                buffer.f0(candidatePos);
                return this.frameInfo.a;
            }
        }

        // Not at end of input, so the position stays where the scan stopped and every byte before
        // it is counted into the current frame.
        if (!mayBeLastFrame) {
            // We've scanned to the end of the chunk without finding the next frame.
            buffer.f0(candidatePos);
            return -1L;
        }

        // At the end of the input, check if the end of input is a frame.
        for (; candidatePos <= buffer.j() - this.minFrameSize; candidatePos++) {
            buffer.f0(candidatePos);
            // A truncated header may be read past the end of the data.
            var foundFrame = false;
            try {
                foundFrame =
                        il2.d(
                                buffer,
                                streamInfo,
                                this.firstFramePosition,
                                this.frameInfo);
            } catch (IndexOutOfBoundsException e) {
                // A header read running past the data throws here and counts as no match.
                foundFrame = false;
            }
            if ((buffer.g() <= buffer.j()) && foundFrame) {
                buffer.f0(candidatePos);
                return this.frameInfo.a;
            }
        }
        // No frame found: the position moves to frameBuffer.j(), so all remaining bytes count
        // toward the current frame.
        buffer.f0(buffer.j());
        return -1L;
    }

    public final void outputSampleMetadata() {
        // With sampleNumber 88200 and streamInfo.e 44100 this gives 2000000; multiplying before
        // dividing keeps the fraction from being dropped early.
        final var timeUs =
                (this.sampleNumber * 1000000L) / ho8.i(this.streamInfo).e;
        ho8.i(this.trackOutput)
                .b(
                        timeUs,
                        1,
                        this.samplesWritten,
                        0,
                        null);
    }

    private static final int STATE_READ_ID3_METADATA = 0;
    private static final int STATE_READ_FLAC_HEADER = 1;
    private static final int STATE_SKIP_TO_FIRST_FRAME = 2;
    private static final int STATE_READ_FLAC_HEADER_REMAINDER = 3;
    private static final int STATE_OUTPUT_SEEK_MAP = 4;
    private static final int STATE_READ_FRAMES = 5;

    public int state;
}
