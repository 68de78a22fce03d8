/*
 * Reads one value from a JsonReader2, given a float scale factor.
 */
package unnamed;

import java.io.EOFException;

public interface AudioFrameReader {
    Object read(JsonReader2 reader, float scale) throws EOFException, MalformedJsonException;
}
