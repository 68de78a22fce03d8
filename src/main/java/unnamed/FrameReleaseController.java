package unnamed;

import android.content.Context;
import android.view.Surface;

import com.google.common.base.Preconditions;

/**
 * Determines when a frame should be released for rendering.
 */
public final class FrameReleaseController {

  /**
   * Sentinel for an unset time. Every time field starts at it, is reset to it, and is compared
   * against it rather than against zero.
   */
  private static final long TIME_UNSET = -9223372036854775807L;

  /**
   * States are ordered; limitState keeps the smaller value, so it can only move the state back,
   * never forward.
   */
  private static final int STATE_UNINITIALIZED = 0;
  private static final int STATE_INITIALIZED = 1;
  private static final int STATE_AWAITING_STREAM_START = 2;
  private static final int STATE_STARTED = 3;

  /**
   * Release actions returned by getFrameReleaseAction.
   */
  private static final int FRAME_RELEASE_IMMEDIATELY = 0;
  private static final int FRAME_RELEASE_TRY_NOW = 1;
  private static final int FRAME_RELEASE_DROP = 2;
  private static final int FRAME_RELEASE_SKIP = 3;
  private static final int FRAME_RELEASE_IGNORE = 4;
  private static final int FRAME_RELEASE_TRY_AGAIN_LATER = 5;

  public interface FrameCallback {
    /**
     * Returns whether the frame should be ignored.
     *
     * @param presentationTimeUs How early the frame is, in microseconds.
     * @param positionUs The current playback position in microseconds.
     * @param elapsedRealtimeUs The elapsed realtime in microseconds.
     * @param isDecodeOnlyFrame Whether the frame is marked as "decode only".
     * @param isLastFrame Whether a dropped frame would be treated as skipped.
     * @throws PlaybackException If a playback error occurs.
     */
    boolean shouldIgnoreFrame(
        long presentationTimeUs,
        long positionUs,
        long elapsedRealtimeUs,
        boolean isDecodeOnlyFrame,
        boolean isLastFrame)
        throws PlaybackException;

    /**
     * Returns whether the buffer should be dropped.
     *
     * @param droppedBufferEarlyUs How early the buffer is, in microseconds.
     * @param elapsedRealtimeUs The elapsed realtime in microseconds.
     * @param isDecodeOnlyBuffer Whether the buffer is marked as "decode only".
     */
    boolean shouldDropBuffer(
        long droppedBufferEarlyUs, long elapsedRealtimeUs, boolean isDecodeOnlyBuffer);

    /**
     * Returns whether the frame should be released immediately.
     *
     * @param presentationTimeUs How early the frame is, in microseconds.
     * @param elapsedRealtimeUs The time elapsed since the last state change, in microseconds.
     */
    boolean shouldHoldFrame(long presentationTimeUs, long elapsedRealtimeUs);
  }

  public final FrameReleaseHelper frameReleaseHelper;
  public final long joiningTimeoutMs;

  public boolean notReady;
  public final FrameCallback callback;
  public int state;
  public long firstFrameTimeUs;
  public long lastFrameTimeUs;
  public boolean frameRateKnown;
  public float playbackSpeed;
  public long deadlineMs;
  public boolean hasSurface;
  public boolean enabled;
  public boolean started;
  public long lastStateChangeMs;
  public boolean isLastFrame;
  public ClockSource clock;

  /**
   * @param applicationContext The application context.
   * @param callback A callback.
   * @param joinTimeoutMs The joining timeout in milliseconds; zero or less means none.
   */
  public FrameReleaseController(Context applicationContext, FrameCallback callback, long joinTimeoutMs) {
    this.callback = callback;
    this.joiningTimeoutMs = joinTimeoutMs;
    this.frameReleaseHelper = new FrameReleaseHelper(applicationContext);
    this.state = STATE_UNINITIALIZED;
    this.firstFrameTimeUs = TIME_UNSET;
    this.lastFrameTimeUs = TIME_UNSET;
    this.deadlineMs = TIME_UNSET;
    this.playbackSpeed = 1f;
    this.clock = ClockSource.DEFAULT;
    this.enabled = true;
  }

  /**
   * Moves from the uninitialized to the initialized state.
   */
  public void prepare() {
    if (state == STATE_UNINITIALIZED) {
      state = STATE_INITIALIZED;
    }
  }

  /**
   * Returns how early the frame is relative to the playback position, in microseconds.
   *
   * @param positionUs Current position of the stream.
   * @param elapsedRealtimeUs The elapsed realtime in microseconds.
   * @param presentationTimeUs The presentation time of the frame in microseconds.
   */
  public final long computeEarlinessUs(long positionUs, long elapsedRealtimeUs, long presentationTimeUs) {
    // Converts media time to real time: at speed 2, a frame 100000 us ahead of the position is
    // 50000 us early. The cast truncates toward zero.
    long earlyTimeUs = (long) ((double) (presentationTimeUs - positionUs) / playbackSpeed);
    if (started) {
      // Account for the elapsed time since the start of this loop iteration.
      earlyTimeUs -= TimeUtils.msToUs(clock.elapsedRealtime()) - elapsedRealtimeUs;
    }
    return earlyTimeUs;
  }

  public static class FrameInfo {
    public long bufferTimeUs = TIME_UNSET;
    public long releaseTimeNs = TIME_UNSET;

    public static void reset(FrameInfo frameInfo) {
      frameInfo.clear();
    }

    public static long getBufferTimeUs(FrameInfo frameInfo) {
      return frameInfo.bufferTimeUs;
    }

    public static long setBufferTimeUs(FrameInfo frameInfo, long bufferTimeUs) {
      return frameInfo.bufferTimeUs = bufferTimeUs;
    }

    public static long getReleaseTimeNs(FrameInfo frameInfo) {
      return frameInfo.releaseTimeNs;
    }

    public static long setReleaseTimeNs(FrameInfo frameInfo, long releaseTimeNs) {
      return frameInfo.releaseTimeNs = releaseTimeNs;
    }

    /** Returns the buffer time of the frame, in microseconds. */
    public long getBufferTime() {
      return bufferTimeUs;
    }

    /** Returns the release time of the frame, in nanoseconds. */
    public long getReleaseTime() {
      return releaseTimeNs;
    }

    public final void clear() {
      bufferTimeUs = TIME_UNSET;
      releaseTimeNs = TIME_UNSET;
    }
  }

  /**
   * Determines the release action for a frame.
   *
   * @param presentationTimeUs The presentation time of the frame in microseconds.
   * @param positionUs The current playback position in microseconds.
   * @param elapsedRealtimeUs The elapsed realtime in microseconds.
   * @param outputStreamStartPositionUs The start position of the output stream in microseconds.
   * @param isLastFrame Whether the frame is known to be the last in the stream.
   * @param isDecodeOnlyFrame Whether the frame is marked as "decode only".
   * @param outFrameInfo A {@link FrameInfo} to return the buffer time, and release time if
   *     available, of the frame.
   * @return The release action that should be used for the frame.
   * @throws PlaybackException If a playback error occurs.
   */
  public int getFrameReleaseAction(
      long presentationTimeUs,
      long positionUs,
      long elapsedRealtimeUs,
      long outputStreamStartPositionUs,
      boolean isLastFrame,
      boolean isDecodeOnlyFrame,
      FrameInfo outFrameInfo)
      throws PlaybackException {
    // Cleared first so a release time from an earlier call never appears in a result that does not
    // compute one.
    FrameInfo.reset(outFrameInfo);
    // The first position seen after start; frames at that position are held back below.
    if (started && firstFrameTimeUs == TIME_UNSET) {
      firstFrameTimeUs = positionUs;
    }
    // The helper is told once per distinct presentation time, so repeated calls for the same frame
    // do not feed it twice.
    if (lastFrameTimeUs != presentationTimeUs) {
      frameReleaseHelper.setPresentationTime(presentationTimeUs);
      lastFrameTimeUs = presentationTimeUs;
    }
    FrameInfo.setBufferTimeUs(outFrameInfo, computeEarlinessUs(positionUs, elapsedRealtimeUs, presentationTimeUs));

    // A decode-only frame that is not last is skipped before any surface or readiness check.
    if (isDecodeOnlyFrame && !isLastFrame) {
      return FRAME_RELEASE_SKIP;
    } else if (!hasSurface && enabled) {
      // Without a surface the frame is never rendered.
      if (callback.shouldIgnoreFrame(
          FrameInfo.getBufferTimeUs(outFrameInfo),
          positionUs,
          elapsedRealtimeUs,
          isDecodeOnlyFrame,
          true)) {
        return FRAME_RELEASE_IGNORE;
      } else if (started && FrameInfo.getBufferTimeUs(outFrameInfo) < 30000L) {
        // The frame is due within 30 ms; skip it.
        return FRAME_RELEASE_SKIP;
      } else {
        // notReady lets shouldRetainFrame stop waiting once waitedTooLong is reported.
        notReady = true;
        return FRAME_RELEASE_TRY_AGAIN_LATER;
      }
    }
    if (!enabled) {
      notReady = true;
    }
    // The playback position, not the presentation time, is passed as the first argument.
    if (isReadyToRender(positionUs, FrameInfo.getBufferTimeUs(outFrameInfo), outputStreamStartPositionUs)) {
      return FRAME_RELEASE_IMMEDIATELY;
    } else if (!started || positionUs == firstFrameTimeUs) {
      return FRAME_RELEASE_TRY_AGAIN_LATER;
    } else {
      // Earliness becomes an absolute target, for example 20000 us early gives now plus 20000000
      // ns.
      long systemTimeNs = clock.nanoTime();
      // Calculate the early time adjusted by the release time.
      long adjustedReleaseSystemTimeNs =
          systemTimeNs + FrameInfo.getBufferTimeUs(outFrameInfo) * 1000L;

      FrameInfo.setReleaseTimeNs(outFrameInfo, frameReleaseHelper.adjustReleaseTime(adjustedReleaseSystemTimeNs, presentationTimeUs));
      // Recomputed from the helper's adjusted time, so the callbacks and the 50 ms threshold see
      // the adjusted value; integer division truncates.
      FrameInfo.setBufferTimeUs(outFrameInfo, (FrameInfo.getReleaseTimeNs(outFrameInfo) - systemTimeNs) / 1000L);

      // While a joining deadline is pending and isLastFrame is not set, a drop is reported as a
      // skip.
      boolean treatDropAsSkip = deadlineMs != TIME_UNSET && !this.isLastFrame;
      if (callback.shouldIgnoreFrame(
          FrameInfo.getBufferTimeUs(outFrameInfo),
          positionUs,
          elapsedRealtimeUs,
          isDecodeOnlyFrame,
          treatDropAsSkip)) {
        return FRAME_RELEASE_IGNORE;
      } else if (callback.shouldDropBuffer(
          FrameInfo.getBufferTimeUs(outFrameInfo), elapsedRealtimeUs, isDecodeOnlyFrame)) {
        return treatDropAsSkip ? FRAME_RELEASE_SKIP : FRAME_RELEASE_DROP;
      } else if (FrameInfo.getBufferTimeUs(outFrameInfo) > 50000L) {
        // More than 50 ms early; try again later.
        return FRAME_RELEASE_TRY_AGAIN_LATER;
      } else {
        return FRAME_RELEASE_TRY_NOW;
      }
    }
  }

  /**
   * Returns true while the frame should still be waited for. Waiting too long in the started
   * state, or while notReady with no usable surface, clears the deadline but still returns true.
   */
  public boolean shouldRetainFrame(boolean waitedTooLong) {
    if (waitedTooLong && (state == STATE_STARTED || notReady && (!hasSurface || !enabled))) {
      deadlineMs = TIME_UNSET;
      return true;
    }
    if (deadlineMs == TIME_UNSET) {
      // No deadline
      return false;
    } else if (clock.elapsedRealtime() < deadlineMs) {
      // Deadline not reached yet
      return true;
    } else {
      // Deadline reached
      deadlineMs = TIME_UNSET;
      return false;
    }
  }

  /**
   * Sets the joining deadline from the joining timeout, or clears it if there is no timeout.
   */
  public void setLastFrame(boolean isLastFrame) {
    this.isLastFrame = isLastFrame;
    // A timeout of zero or less leaves no deadline. The deadline uses the clock's elapsedRealtime
    // scale, which shouldRetainFrame compares it against.
    deadlineMs =  joiningTimeoutMs > 0 ? (clock.elapsedRealtime() + joiningTimeoutMs) : TIME_UNSET;
  }

  /**
   * Resets the internal state.
   */
  public void reset() {
    frameReleaseHelper.reset();
    lastFrameTimeUs = TIME_UNSET;
    firstFrameTimeUs = TIME_UNSET;
    // Lowers the state to at most initialized; an uninitialized controller stays uninitialized.
    limitState(STATE_INITIALIZED);
    deadlineMs = TIME_UNSET;
    notReady = false;
  }

  /**
   * Moves to the started state.
   *
   * @return Whether the state has changed.
   */
  public boolean markStarted() {
    boolean changedState = state != STATE_STARTED;
    state = STATE_STARTED;
    // Stored in microseconds despite the name; isReadyToRender subtracts it from a microsecond
    // reading.
    lastStateChangeMs = TimeUtils.msToUs(clock.elapsedRealtime());
    return changedState;
  }

  /** Starts processing. */
  public void start() {
    started = true;
    lastStateChangeMs = TimeUtils.msToUs(clock.elapsedRealtime());
    frameReleaseHelper.start();
  }

  /** Stops processing. */
  public void stop() {
    started = false;
    deadlineMs = TIME_UNSET;
    frameReleaseHelper.stop();
  }

  /**
   * The argument is not a state constant: 0 sets initialized, 1 sets uninitialized, 2 lowers to at
   * most awaiting-stream-start. Other values fail and skip the helper reset.
   */
  public void setState(int state) {
    switch (state) {
      case 0:
        this.state = STATE_INITIALIZED;
        break;
      case 1:
        this.state = STATE_UNINITIALIZED;
        break;
      case 2:
        limitState(STATE_AWAITING_STREAM_START);
        break;
      default:
        StateErrors.failState();
        return;
    }
    frameReleaseHelper.reset();
  }

  /**
   * Sets the strategy for choosing the release time.
   */
  public void setStrategy(int videoFrameReleaseStrategy) {
    frameReleaseHelper.setStrategy(videoFrameReleaseStrategy);
  }

  public void setClock(ClockSource clock) {
     this.clock = clock;
  }

  public void setFrameRate(float frameRate) {
    frameReleaseHelper.setFrameRate(frameRate);
  }

  /** Sets the output surface. */
  public void setOutputSurface(Surface surface) {
    // A null surface means there is nothing to render on; the state is lowered to at most
    // initialized.
    hasSurface = surface != null;
    notReady = false;
    frameReleaseHelper.setOutputSurface(surface);
    limitState(STATE_INITIALIZED);
  }

  /**
   * Sets the playback speed.
   *
   * @param playbackSpeed The new playback speed.
   * @throws IllegalArgumentException If the playback speed is not greater than zero.
   */
  public void setPlaybackSpeed(float playbackSpeed) {
    Preconditions.checkArgument(playbackSpeed > 0f);
    // An unchanged speed returns early so the helper is not notified.
    if (playbackSpeed == this.playbackSpeed) {
      return;
    }
    this.playbackSpeed = playbackSpeed;
    frameReleaseHelper.setPlaybackSpeed(playbackSpeed);
  }

  public final void limitState(int state) {
    this.state = Math.min(this.state, state);
  }

  public final boolean isReadyToRender(
           long presentationTimeUs,
           long earlyUs,
           long outputStreamStartPositionUs) {
    // Frames are held back while a joining deadline is pending.
    if (deadlineMs != TIME_UNSET && !isLastFrame) {
      return false;
    }
    switch (state) {
      case STATE_UNINITIALIZED:
        // An uninitialized controller renders only once processing has started.
        return started;
      case STATE_INITIALIZED:
        return true;
      case STATE_AWAITING_STREAM_START:
        // Waits until the position reaches the output stream start.
        return presentationTimeUs >= outputStreamStartPositionUs;
      case STATE_STARTED:
        // Microseconds since the last start or markStarted call.
        long elapsedSinceLastFullLoop = TimeUtils.msToUs(clock.elapsedRealtime()) - lastStateChangeMs;
        if (started) {
          if (!frameRateKnown) {
            // Not before the first frame time is known, and not for the first frame itself.
            if (firstFrameTimeUs == TIME_UNSET || firstFrameTimeUs == presentationTimeUs) {
              return false;
            }
          }
          // Once past the first-frame checks, the callback decides whether this frame is released
          // now.
          if (callback.shouldHoldFrame(earlyUs, elapsedSinceLastFullLoop)) {
            return true;
          }
        }
        return false;
      default:
        StateErrors.failState();
        return false;
    }
  }
}
