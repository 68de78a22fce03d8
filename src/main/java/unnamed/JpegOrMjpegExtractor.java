/*
 * Chooses one delegate extractor at construction from the low bit of i and forwards every
 * Extractor call to it unchanged, so the delegate holds all parsing state.
 */
package unnamed;

import java.io.IOException;

public final class JpegOrMjpegExtractor implements Extractor {
    public final Extractor extractor;

    public JpegOrMjpegExtractor(int i) {
        // Only bit 0 decides: i = 1 or 3 selects the JPEG extractor, and i = 0 or 2 selects
        // ImageExtractor.
        if ((i & 1) != 0) {
            // 65496 is 0xFFD8, the JPEG start-of-image marker
            this.extractor = new JpegExtractor(65496, 2, "image/jpeg");
            return;
        }
        this.extractor = new ImageExtractor();
    }

    @Override
    public void seek(long position, long timeUs) {
        this.extractor.seek(position, timeUs);
    }

    @Override
    public void init(ExtractorOutput output) {
        this.extractor.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        return this.extractor.read(input, positionHolder);
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        return this.extractor.sniff(input);
    }

    @Override
    public void release() {
        this.extractor.release();
    }
}
