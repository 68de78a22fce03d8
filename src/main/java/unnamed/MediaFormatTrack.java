/*
 * Encoder track whose MediaFormat is built on each request by its FormatSource, whose track is
 * handed to the base class.
 */
package unnamed;

import android.media.MediaFormat;

public class MediaFormatTrack extends EncoderBase {
    public final FormatSource source;

    public MediaFormatTrack(FormatSource source) {
        super(source.track);
        this.source = source;
    }

    @Override
    public MediaFormat getMediaFormat() {
        return this.source.createFormat();
    }
}
