/*
 * Abstract exception that carries a category. SessionLogController.recordError records the
 * category of the deepest such exception in a cause chain.
 */
package ai.belmetor.library.sessionreplay.monitoring;

public abstract class MonitoringException extends Exception {

    private final String category;

    public MonitoringException(String category, String message, Throwable cause) {
        super(message, cause);
        this.category = category;
    }

    public final String getCategory() {
        return category;
    }
}
