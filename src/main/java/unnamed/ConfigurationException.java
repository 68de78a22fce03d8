/*
 * Unchecked exception that carries only a message and no cause.
 */
package unnamed;

public final class ConfigurationException extends RuntimeException {

    /**
     * @param message thrown message.
     */
    public ConfigurationException(final String message) {
        super(message);
    }
}
