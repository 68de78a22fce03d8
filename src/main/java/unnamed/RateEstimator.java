/*
 * Tracks how fast a position advances per time unit and extrapolates it: update turns each sample
 * into an instant rate, clamps it into [0, upper] and blends it into a moving average, and
 * predictPosition projects forward from the last sample with that average.
 */
package unnamed;

import android.util.Range;

import com.google.common.base.Preconditions;

public class RateEstimator {
  // Marks a time or position that has not been set.
  private static final long TIME_UNSET = -9223372036854775807L;
  private static final double HISTORY_WEIGHT = 0.8;
  private static final double SAMPLE_WEIGHT = 0.2;

  public long lastTime;
  public long lastPosition;
  public double rate;
  public Range<Double> range;

  public RateEstimator(float maxIntervalSec) {
    Preconditions.checkArgument(maxIntervalSec > 0);

    // The upper bound is 1/maxIntervalSec, e.g. 0.5 gives 2.0.
    Range<Double> rateRange = new Range<>(0.0, 1.0 / maxIntervalSec);
    this.range = rateRange;

    // Start at the upper bound of the allowed rate range.
    rate = rateRange.getUpper();

    lastTime = TIME_UNSET;
    lastPosition = TIME_UNSET;
  }

  public final double instantRate(long newTime, long newPosition) {
    if (lastTime == TIME_UNSET || lastPosition == TIME_UNSET) {
      return range.getUpper();
    }

    // Equal times would divide by zero, so the upper bound is returned instead.
    if (newTime == lastTime) {
      return range.getUpper();
    } else {
      return (double) (newPosition - lastPosition) / (newTime - lastTime);
    }
  }

  public final void applySample(double sampleRate) {
    // The weights sum to 1, so with rate 2.0 and a sample of 1.0 the new rate is 1.6 + 0.2 = 1.8.
    rate = rate * HISTORY_WEIGHT + sampleRate * SAMPLE_WEIGHT;
  }

  public void update(long newTime, long newPosition) {
    Preconditions.checkArgument(newTime != TIME_UNSET);
    Preconditions.checkArgument(newPosition != TIME_UNSET);

    double newRate = instantRate(newTime, newPosition);
    // Clamping turns a backward move (negative rate) into 0.
    newRate = range.clamp(newRate);
    applySample(newRate);
    lastTime = newTime;
    lastPosition = newPosition;
  }

  public long predictPosition(long targetTime) {
    if (lastTime == TIME_UNSET) {
      return TIME_UNSET;
    }

    // E.g. position 100, rate 0.5 and 40 time units later gives 120.
    long result = (long) (lastPosition + rate * (targetTime - lastTime));
    return result;
  }

  public void reset() {
    rate = range.getUpper();
    lastTime = TIME_UNSET;
    lastPosition = TIME_UNSET;
  }

  public void setMinInterval(float minInterval) {
    Preconditions.checkArgument(minInterval > 0);
    this.range = new Range<>(0.0, 1.0/minInterval);
    reset();
  }
}
