package ai.belmetor.library.internal.servicelocator;

/**
 * Supplies a value each time it is invoked; whether the value is new or shared depends on the
 * implementation.
 */
public interface Provider<T> {
    T invoke();
}
