/*
 * Three-state setting; allValues builds a new array in declaration order on every call.
 */
package unnamed;

public enum AutoToggle {
    AUTOMATIC,
    ENABLED,
    DISABLED;

    AutoToggle() {
    }

    public static AutoToggle[] allValues() {
        return new AutoToggle[] {AUTOMATIC, ENABLED, DISABLED};
    }
}
