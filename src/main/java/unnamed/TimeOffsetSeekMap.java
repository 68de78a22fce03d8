/*
 * Wraps a TrackingListener so that every seek map handed to it reports positions shifted by a
 * fixed offset, while seek times stay unchanged. detach and createSurface pass straight through to
 * the wrapped listener.
 */
package unnamed;

public final class TimeOffsetSeekMap implements TrackingListener {
    public final long offsetUs;
    public final TrackingListener delegate;

    public TimeOffsetSeekMap(long offsetUs, TrackingListener trackingListener) {
        this.offsetUs = offsetUs;
        this.delegate = trackingListener;
    }

    @Override
    public void attach(SeekMap seekMap) {
        this.delegate.attach(new ForwardingSeekMap(seekMap) {
            @Override
            public SeekMap.SeekPoints getSeekPoints(long timeUs) {
                SeekMap.SeekPoints seekPoints = seekMap.getSeekPoints(timeUs);
                SeekPoint first = seekPoints.first;
                // Only position is shifted, not timeUs. For example, a point at position 1000 with
                // an offset of 200 becomes position 1200.
                SeekPoint shiftedFirst = new SeekPoint(first.timeUs, first.position + TimeOffsetSeekMap.this.offsetUs);
                SeekPoint second = seekPoints.second;
                SeekPoint shiftedSecond = new SeekPoint(second.timeUs, second.position + TimeOffsetSeekMap.this.offsetUs);
                return new SeekMap.SeekPoints(shiftedFirst, shiftedSecond);
            }
        });
    }

    @Override
    public void detach() {
        this.delegate.detach();
    }

    @Override
    public TrackOutput createSurface(int ordinal, int index) {
        return this.delegate.createSurface(ordinal, index);
    }
}
