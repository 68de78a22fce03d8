/*
 * Thin wrappers over Objects.requireNonNull that throw NullPointerException on null; one of them
 * also returns the value.
 */
package unnamed;

import java.util.Objects;

public final class NullChecks {

    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }

    public static void check(Object value) {
        Objects.requireNonNull(value);
    }
}
