/*
 * Abstract checked exception carrying a message and a cause; the constructors taking a
 * DefaultConstructorMarker follow Kotlin's default-argument calling convention and all end in the
 * two-argument constructor.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class CrashDiagnosticException extends Exception {
    public CrashDiagnosticException(String message, Throwable cause) {
        super(message, cause);
    }

    public CrashDiagnosticException(String message, Throwable cause, DefaultConstructorMarker marker) {
        this(message, cause);
    }

    // bit 2 of the defaults mask drops the cause
    public CrashDiagnosticException(String message, Throwable cause, int defaultsMask, DefaultConstructorMarker marker) {
        this(message, (defaultsMask & 2) != 0 ? null : cause, (DefaultConstructorMarker) null);
    }
}
