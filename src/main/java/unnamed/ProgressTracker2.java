/*
 * Declares a long progress value with listeners, reset and fraction computation.
 */
package unnamed;

public interface ProgressTracker2 {

    void addListener(ProgressModel.Listener listener);

    long getProgress();

    void setProgress(long newValue);

    void reset();

    float computeFraction(long progress, long total);
}
