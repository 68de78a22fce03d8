package ai.belmetor.library.sanitize;

/** Returns the value cleaned of what must not be kept. */
public interface Sanitizer<T> {
    T sanitize(T value);
}
