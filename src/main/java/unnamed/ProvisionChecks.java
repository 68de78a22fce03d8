/*
 * Static null checks for injected fields and for values returned by provider methods.
 */
package unnamed;

import java.util.Objects;

public abstract class ProvisionChecks {

    public static void checkInjected(Object obj, Class type) {
        if (obj == null) {
            // The message uses the canonical name, which is null for local and anonymous classes.
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }

    public static Object checkNotNullValue(Object value) {
        Objects.requireNonNull(value);
        return value;
    }

    public static Object checkNonNullProvision(Object value) {
        if (value != null) {
            return value;
        }

        // The failure is reported, and null is returned if report returns normally.
        NullFailures.report("Cannot return null from a non-@Nullable @Provides method");
        return null;
    }
}
