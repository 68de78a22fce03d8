package ai.belmetor.library.util;

/**
 * Receives a value delivered by a {@link Dispatcher}.
 */
public interface Callback {
    void invoke(Object value);
}
