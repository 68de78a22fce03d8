/*
 * Lists four crash categories; asArray returns a new array holding them in declaration order.
 */
package unnamed;

public enum CrashType {

    CRASH_ANR,
    CRASH_FORCE_RESTART,
    CRASH_JVM,
    CAUGHT_EXCEPTIONS;

    public static final CrashType[] asArray() {
        return new CrashType[]{CRASH_ANR, CRASH_FORCE_RESTART, CRASH_JVM, CAUGHT_EXCEPTIONS};
    }
}
