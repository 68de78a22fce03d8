/*
 * Routes VelocityTracker calls so that axes beyond 0 and 1 can be read below API 34. From API 34
 * the platform answers every axis directly. Below it, movements from the one source checked in
 * addMovement also go to a LegacyVelocityStrategy kept per tracker in a weak map, and getVelocity
 * falls back to that strategy for the other axes.
 */
package unnamed;

import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class VelocityTrackerCompat {
  /**
   * Weak keys let a tracker's entry be dropped once the tracker itself is no longer reachable.
   */
  public static Map strategies =
      Collections.synchronizedMap(new WeakHashMap());

  public static abstract class VelocityTrackerO34Impl {

    public static float getAxisVelocity(VelocityTracker velocityTracker, int axis) {
      return velocityTracker.getAxisVelocity(axis);
    }
  }

  public static LegacyVelocityStrategy getStrategy(VelocityTracker velocityTracker) {
    return ((LegacyVelocityStrategy) strategies.get(velocityTracker));
  }

  public static void addMovement(VelocityTracker velocityTracker, MotionEvent event) {
    velocityTracker.addMovement(event);
    // The platform tracker always receives the event. A strategy is created lazily, only for
    // events from this source below API 34, so trackers that never get such events have no
    // strategy.
    if (Build.VERSION.SDK_INT < 34 && event.getSource() == 4194304) {
      if (!strategies.containsKey(velocityTracker)) {
        strategies.put(velocityTracker, new LegacyVelocityStrategy());
      }
      LegacyVelocityStrategy strategy = (LegacyVelocityStrategy) strategies.get(velocityTracker);
      strategy.addMovement(event);
    }
  }

  public static void computeCurrentVelocity(VelocityTracker velocityTracker, int units) {
    // Float.MAX_VALUE leaves the velocity effectively uncapped.
    computeCurrentVelocityWithMax(velocityTracker, units, Float.MAX_VALUE);
  }

  public static void computeCurrentVelocityWithMax(
      VelocityTracker velocityTracker, int units, float maxVelocity) {
    // The strategy is recomputed with the same units and cap; trackers without a strategy update
    // only the platform.
    velocityTracker.computeCurrentVelocity(units, maxVelocity);
    LegacyVelocityStrategy legacyVelocityStrategy = getStrategy(velocityTracker);
    if (legacyVelocityStrategy != null) {
      legacyVelocityStrategy.computeCurrentVelocity(units, maxVelocity);
    }
  }

  public static float getVelocity(VelocityTracker velocityTracker, int axis) {
    if (Build.VERSION.SDK_INT >= 34) {
      return VelocityTrackerO34Impl.getAxisVelocity(velocityTracker, axis);
    }
    // Below API 34, axes 0 and 1 come from the platform and any other axis comes from the
    // strategy. That lookup returns 0 when the tracker never received an event that created a
    // strategy.
    if (axis == 0) {
      return velocityTracker.getXVelocity();
    }
    if (axis == 1) {
      return velocityTracker.getYVelocity();
    }
    LegacyVelocityStrategy legacyVelocityStrategy = getStrategy(velocityTracker);
    if (legacyVelocityStrategy != null) {
      return legacyVelocityStrategy.getVelocity(axis);
    }
    return 0.0f;
  }
}
