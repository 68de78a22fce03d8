package unnamed;

/**
 * Something that can be stopped.
 */
public interface Stoppable {

    /**
     * Stops any ongoing work.
     */
    void stop();
}
