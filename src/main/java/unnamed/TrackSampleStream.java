/*
 * Sample stream for one track of a ChunkSampleStream, forwarding reads, skips and error checks to
 * the parent while bound. The int state is -1 while unbound; otherwise it is whatever
 * parent.bindTrack returned. -2 makes maybeThrowError throw a SampleQueueBindException, -3 makes
 * the stream ready and every read report flag 4, and any other value is the parent's index for the
 * bound track.
 */
package unnamed;

import kotlin.reflect.KProperty;
import com.google.common.base.Preconditions;

public final class TrackSampleStream implements SampleStream {
    public final ChunkSampleStream parent;
    public final int track;
    public int state;

    public TrackSampleStream(ChunkSampleStream parent, int track) {
        this.parent = parent;
        this.track = track;
        this.state = -1;
    }

    @Override // unnamed.SampleStream
    public void maybeThrowError() throws SampleQueueBindException, MediaLoader.LoadException {
        int currentState = this.state;
        if (currentState == -2) {
            // The exception carries the id of format 0 in this track's group.
            throw new SampleQueueBindException(this.parent.getTrackGroups().get(this.track).getFormat(0).id);
        }
        if (currentState == -1) {
            // While unbound, errors are taken from the parent as a whole; in state -3 nothing is
            // thrown.
            this.parent.maybeThrowError();
        } else if (currentState != -3) {
            this.parent.throwErrorForTrack(currentState);
        }
    }

    @Override // unnamed.SampleStream
    public boolean isReady() {
        return this.state == -3 || (isBound() && this.parent.isTrackReady(this.state));
    }

    @Override // unnamed.SampleStream
    public int readData(FormatHolder formatHolder, DecoderInput buffer, int readFlags) {
        if (this.state == -3) {
            buffer.setFlags(4);
            // -4 is a read result code here, separate from the state values.
            return -4;
        } else if (isBound()) {
            return this.parent.readTrackData(this.state, formatHolder, buffer, readFlags);
        } else {
            // Nothing is read while unbound or in state -2.
            return -3;
        }
    }

    @Override // unnamed.SampleStream
    public int skipData(long positionUs) {
        // Returns 0 when not bound, so no samples are skipped.
        return isBound() ? this.parent.skipTrackData(this.state, positionUs) : 0;
    }

    public void bind() {
        // KProperty is allowed only from the unbound state. A second bind throws
        // IllegalArgumentException.
        Preconditions.checkArgument(this.state == -1);
        // bindTrack may return -2 or -3 as well as an index, and each of these changes how the
        // methods above behave.
        this.state = this.parent.bindTrack(this.track);
    }

    public final boolean isBound() {
        int currentState = this.state;
        // True only for values other than -1, -2 and -3, which means an index from bindTrack.
        return ((currentState == -1) || currentState == -3 || currentState == -2) ? false : true;
    }

    public void unbind() {
        // States -2 and -3 also call unbindTrack, because only -1 is skipped.
        if (this.state != -1) {
            this.parent.unbindTrack(this.track);
            this.state = -1;
        }
    }
}
