/*
 * Playback position clock that advances with an ElapsedClock while started. The position is the
 * stored accumulated value plus the time since start, scaled by the playback speed. Stopping or
 * changing parameters first folds the elapsed time into the stored position, so each span is
 * measured at the speed that applied during it.
 */
package unnamed;

public final class StopwatchClock implements PositionClock {
  public final ElapsedClock systemClock;
  public boolean started;
  public long startTime;
  public long accumulatedPosition;
  public Point2 playbackParameters;

  public StopwatchClock(ElapsedClock systemClock) {
    this.systemClock = systemClock;
    this.playbackParameters = Point2.DEFAULT;
  }

  public void setPosition(long timeUs) {
    accumulatedPosition = timeUs;
    if (started) {
      // Restarting the span here keeps time from before this call from being added on top of the
      // new position.
      startTime = systemClock.elapsedRealtime();
    }
  }

  public void start() {
    if (!started) {
      startTime = systemClock.elapsedRealtime();
      started = true;
    }
  }

  public void stop() {
    if (started) {
      setPosition(getPositionUs());
      started = false;
    }
  }

  @Override
  public long getPositionUs() {
    long timeSinceStart;
    long result = accumulatedPosition;
    if (started) {
      timeSinceStart = systemClock.elapsedRealtime() - startTime;
      // Speed 1 skips scaling and only converts milliseconds to microseconds.
      if (playbackParameters.speed == 1) {
        result += InflateUtil.msToUs(timeSinceStart);
      } else {
        result += playbackParameters.scale(timeSinceStart);
      }
    }
    return result;
  }

  @Override
  public void setPlaybackParameters(Point2 playbackParameters) {
    if (started) {
      setPosition(getPositionUs());
    }
    this.playbackParameters = playbackParameters;
  }

  @Override
  public Point2 getPlaybackParameters() {
    return playbackParameters;
  }
}
