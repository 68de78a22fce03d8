/*
 * Extractor contract: read from a seekable input, expose a seek index, and seek by time.
 */
package unnamed;

import java.io.IOException;

public interface SeekableExtractor
{
    long readAt(SeekableInput input) throws IOException;

    SeekIndex getSeekMap();

    void seekTo(long timeUs);
}
