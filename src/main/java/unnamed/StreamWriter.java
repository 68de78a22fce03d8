/*
 * Contract for writing ints and input streams, with flush, close and writer-returning setters.
 */
package unnamed;

import java.io.InputStream;

public interface StreamWriter {
    void close();

    void flush();

    boolean isClosed();

    void writeInt(int i);

    void writeStream(InputStream inputStream);

    StreamWriter setFlag(boolean z);

    StreamWriter setOptions(ContentEncoder contentEncoder);

}
