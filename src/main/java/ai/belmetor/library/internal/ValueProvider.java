package ai.belmetor.library.internal;

/**
 * Supplies a value each time it is invoked, so the value is looked up when it is needed rather than
 * fixed when the provider is made.
 */
public interface ValueProvider<T> {
    T invoke();
}
