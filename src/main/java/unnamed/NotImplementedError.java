/*
 * Error for operations that are not implemented; the masked constructor ignores the given message
 * and uses a default one when bit 0 of mask is set.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotImplementedError extends Error {
    public NotImplementedError(String msg) {
        super(msg);
    }

    public NotImplementedError(String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "An operation is not implemented." : message);
    }
}
