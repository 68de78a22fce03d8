/*
 * Contract exposing a float progress, a test of a given progress value, and reset.
 */
package unnamed;

public interface Progressive {
    float getProgress();

    boolean isWithin(float progress);

    void reset();

}
