/*
 * Holds an integer flag value with an enabled state that starts false and is changed only through
 * its public field.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FlagHolder implements Flag {

    public final int value;
    public boolean enabled;

    public FlagHolder(int value) {
        this.value = value;
    }

    public /* synthetic */ FlagHolder(int value, DefaultConstructorMarker $constructor_marker) {
        this(value);
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
