/*
 * Holds a global mutable debug switch, read through isEnabled, and a default no-op callback.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public abstract class DebugFlags {
    public static boolean enabled;
    public static final Function1 callback = NoOpCallback.INSTANCE;

    public static final boolean isEnabled() {
        return enabled;
    }
}
