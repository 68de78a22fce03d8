/*
 * Typed source exposing a current value and a fallback value.
 */
package ai.belmetor.library.internal.sdkexperiments;

public interface ExperimentSource<T> {
    T getValue();
    T getFallback();
}
