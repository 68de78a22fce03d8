/*
 * Easing curve contract: eased value for progress x, duration and reversal flag.
 */
package unnamed;

public interface CurveEasing {
    public float getInterpolation(float x);

    public float getDuration();

    public boolean isReversed();
}
