/*
 * Factory that wraps a default value in a new PropertyDelegate.
 */
package unnamed;

public final class PropertyDelegates {

    private PropertyDelegates() {
    }

    public static PropertyDelegate create(Object defaultValue) {
        return new PropertyDelegate(defaultValue);
    }
}
