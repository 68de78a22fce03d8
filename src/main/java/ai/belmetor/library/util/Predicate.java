package ai.belmetor.library.util;

/**
 * A yes/no test on a value.
 */
public interface Predicate<T> {
    boolean invoke(T value);
}
