package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Readable source for a persisted tombstone file.
 *
 * @param file Tombstone payload file.
 */
public final class TombstoneSource implements CrashSource {
    public final File file;
    public final long byteLength;

    /**
     * Reference to one persisted tombstone file.
     */
    public TombstoneSource(File tombstone) {
        file = tombstone;
        // The length is read once, here, so getLength does not track later changes to the file.
        byteLength = tombstone.length();
    }

    @Override
    public Long getLength() {
        return byteLength;
    }

    /**
     * Opens the tombstone file for reading.
     */
    @Override
    public FileInputStream open() throws FileNotFoundException {
        return new FileInputStream(file);
    }
}
