/*
 * Resettable sink that can be given an event queue to use.
 */
package unnamed;

public interface ContentSink extends Resettable {
    void attachHandler(EventQueue queue);
}
