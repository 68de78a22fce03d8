/*
 * Builds a new vka from the sanitizer's result for entry.a(), keeping entry.b() as it is.
 */
package unnamed;

public abstract class SanitizerUtils {
    public static final vka sanitizeEntry(UntypedSanitizer sanitizer, vka entry) {
        // These getClass calls throw NullPointerException for a null argument before any work.
        sanitizer.getClass();
        entry.getClass();
        return new vka(sanitizer.sanitize(entry.a()), entry.b());
    }
}
