/*
 * Computes a file's CRC-32 by streaming it through an 8192-byte buffer, and closes the stream
 * whether the loop finishes or throws.
 */
package unnamed;

import kotlin.io.CloseableKt;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public abstract class FileChecksums {
    public static final long computeCrc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        // If the file cannot be opened, the constructor throws before the try, so there is no
        // stream to close.
        FileInputStream input = new FileInputStream(file);
        Throwable thrown = null;
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = input.read(buffer);
                // A count of zero or less ends the loop; an empty file yields 0, the value of an
                // untouched CRC32.
                if (read > 0) {
                    crc.update(buffer, 0, read);
                } else {
                    return crc.getValue();
                }
            }
        } catch (Throwable error) {
            // The error is recorded before rethrowing so the finally block passes it to
            // CloseableKt.closeFinally along with the stream.
            thrown = error;
            throw error;
        } finally {
            CloseableKt.closeFinally(input, thrown);
        }
    }
}
