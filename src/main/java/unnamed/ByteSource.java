/*
 * Contract for a closeable byte source that reports its content length, position, limit, readiness
 * and status. It can be read in full through a Function1 with a ProgressEvent, or copied to a
 * stream.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public interface ByteSource extends Closeable {
  long readAll(Function1 function1, ProgressEvent progressEvent) throws IOException;

  long getContentLength() throws IOException;

  int getPosition();

  int getLimit();

  void setCallback(Function3 callback);

  boolean isReady();

  int getStatus();

  void copyTo(OutputStream outputStream) throws IOException;

  boolean isEmpty();
}
