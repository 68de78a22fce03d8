package ai.belmetor.library.util;

/**
 * A value computed on first use from the parameter given to that first {@link #get}; later calls
 * return the computed value, whatever their parameter.
 */
public interface ParameterizedLazy<P, T> {
    T get(P param);

    boolean isInitialized();
}
