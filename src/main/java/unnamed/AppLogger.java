/*
 * Logging contract for debug and info messages, plus warnings and errors that carry a cause.
 */
package unnamed;

/**
 * General application logger.
 */
public interface AppLogger {
	void debug(String message);
	void info(String message);
	void warn(String message, Throwable cause);
	void error(String message, Throwable cause);
}
