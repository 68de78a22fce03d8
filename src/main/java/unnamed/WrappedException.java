/*
 * A checked exception that carries a message and a cause.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WrappedException extends Exception {

    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedException(String message, Throwable cause, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of i drops the cause to null; for example, i = 2 builds an exception with the
        // message only.
        this(message, (i & 2) != 0 ? null : cause);
    }
}
