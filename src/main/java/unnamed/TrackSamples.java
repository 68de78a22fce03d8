/*
 * Pairs a PageInfo track with its list of samples; both are set once in the constructor, and the
 * getters return the same references, the list not copied.
 */
package unnamed;

import java.util.List;

public class TrackSamples {
    public final List samples;
    public final PageInfo track;

    public TrackSamples(PageInfo track, List samples) {
        this.track = track;
        this.samples = samples;
    }

    public List getSamples() {
        return this.samples;
    }

    public PageInfo getTrack() {
        return this.track;
    }
}
