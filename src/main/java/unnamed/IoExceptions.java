package unnamed;

import java.io.IOException;

/**
 * Throws an {@link IOException} built from a message and a value without declaring it.
 */
public final class IoExceptions {
  public static void throwIoException(String command, Object response) {
    // The IOException escapes unchecked. Its message joins command and response with no separator.
    throw IoExceptions.<RuntimeException>sneakyThrow(new IOException(command + response));
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
