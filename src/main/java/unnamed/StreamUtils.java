/*
 * Reads an input stream to its end in 4 KiB chunks and returns the collected bytes as a string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamUtils {
    
    public static String readStream(InputStream in) throws IOException {
        final var sb = new ByteArrayOutputStream();
        final var buffer = new byte[4 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            sb.write(buffer, 0, read);
        }
        
        // Decodes with the platform default charset, and the stream is left open for the caller.
        return sb.toString();
    }
}
