/*
 * Contract for encoding an object to a cache file, reporting the outcome as a boolean.
 */
package unnamed;

import java.io.File;

public interface FileEncoder {
    boolean encode(Object service, File cachePath, DecodeOptions options);
}
