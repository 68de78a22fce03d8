package ai.belmetor.library.sanitize;

/**
 * Decides whether a value may be used as it is.
 */
public interface Validator<T> {
    boolean isValid(T value);
}
