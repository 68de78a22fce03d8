/*
 * Holds the fixed description of one media chunk load: its DataSpec, track type, format, selection
 * details and time range. The upstream source is wrapped in a ByteCountingDataSource, so the bytes
 * read, the last opened URI and the response headers all come from that one wrapper.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Preconditions;

import java.util.Map;

public abstract class BaseMediaChunk implements MediaSource.MediaChunkSource {

    public final Uri getUri() {
        return dataSource.getLastOpenedUri();
    }

    public final Map getResponseHeaders() {
        return dataSource.getLastResponseHeaders();
    }

    public final int trackType;

    public final Object trackSelectionData;

    public final ByteCountingDataSource dataSource;

    public final int trackSelectionReason;

    public final androidx.media3.common.Format trackFormat;

    public final DataSpec dataSpec;

    public final long startTimeUs;
    public final long endTimeUs;
    public final long loadStartTime;

    public BaseMediaChunk(
            DataSource upstreamDataSource,
            DataSpec dataSpec,
            int trackType,
            androidx.media3.common.Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long startTimeUs,
            long endTimeUs) {
        // Each chunk gets its own counting wrapper, so getBytesLoaded counts only this chunk's
        // reads.
        this.dataSource = new ByteCountingDataSource(upstreamDataSource);
        // A null dataSpec fails here with a NullPointerException before any other field is set.
        this.dataSpec = Preconditions.checkNotNull(dataSpec);
        this.trackType = trackType;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        // The load start time is taken when the chunk object is built, not when reading begins.
        this.loadStartTime = Clock.now();
    }

    public final long getDurationUs() {
        // Neither end is checked, so endTimeUs below startTimeUs gives a negative duration; for
        // example, start 1000000 and end 3000000 give 2000000.
        return endTimeUs - startTimeUs;
    }

    public final long getBytesLoaded() {
        return dataSource.getBytesRead();
    }
}
