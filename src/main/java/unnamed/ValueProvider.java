/*
 * Supplies a single payload object through getPayload.
 */
package unnamed;

public interface ValueProvider {
    Object getPayload();
}
