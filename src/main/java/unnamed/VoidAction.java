/*
 * A no-argument action with no result, run by calling invoke.
 */
package unnamed;

public interface VoidAction {
    void invoke();
}
