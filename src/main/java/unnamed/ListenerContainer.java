/*
 * Declares a nested Listener interface; neither type has members.
 */
package unnamed;

public interface ListenerContainer {
    interface Listener {
    }
}
