/*
 * Final IOException subtype whose only constructor takes both a message and a cause.
 */
package unnamed;

import java.io.IOException;

public final class FileIoException extends IOException {

    public FileIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
