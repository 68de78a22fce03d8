package ai.belmetor.library.util;

/**
 * Delivers submitted values to a callback, after the given delay in milliseconds; how values
 * submitted in the meantime are handled is up to the implementation.
 */
public interface Dispatcher {
    void submit(Callback callback, Object value, long delayMs);
}
