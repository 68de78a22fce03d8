/*
 * Contract for an encoder that reports its name and wraps an output stream, either of which may
 * throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentEncoder {
    String name();

    OutputStream wrapStream(OutputStream outputStream) throws IOException;
}
