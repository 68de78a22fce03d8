/*
 * Declares a pair of no-argument callbacks, onStart and onStop.
 */
package unnamed;

public interface StartStopListener {
    void onStart();

    void onStop();
}
