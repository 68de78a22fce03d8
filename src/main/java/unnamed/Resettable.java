/*
 * Pairs a Component.Callback accessor with a reset hook that does nothing unless an implementer
 * overrides it.
 */
package unnamed;

public interface Resettable {
    default void onReset() {
    }

    Component.Callback getCallback();
}
