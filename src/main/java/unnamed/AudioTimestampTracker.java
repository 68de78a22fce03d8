/*
 * Tracks the playback position of an AudioTrack in microseconds, smoothing it and correcting it
 * for output latency. getCurrentPositionUs is the entry point: while playing it refreshes latency
 * samples and device latency. It then takes the position from TimestampPoller when a timestamp
 * exists, or from estimatePosition otherwise, and while playing it clamps the result near an
 * extrapolation of the previous reading. The raw head is read as an unsigned 32-bit frame count
 * and extended by wrap counting. pause, stop, reset and resetToPosition change the shared base,
 * stop-time and pending-start state that later reads depend on, and -9223372036854775807 marks a
 * time field as unset.
 */
package unnamed;

import android.media.AudioTrack;
import android.os.Build;

import com.google.common.base.Preconditions;

import java.lang.reflect.Method;

public final class AudioTimestampTracker {
   public final AudioTrack audioTrack;
   public final Listener listener;
   public final Clock clock;
   /**
    * Ring of up to 10 latency samples, each being head playout time minus system time, written at
    * latencyIndex.
    */
   public final long[] latencySamples;
   public final long bufferDurationUs;
   public final int sampleRate;
   public final boolean isPassthrough;
   public int latencyIndex;
   public int latencySampleCount;
   public long lastLatencyUpdateUs;
   public long latencyAverage;
   public TimestampPoller timestampPoller;
   public long lastPlaybackPositionUs;
   public long lastSampleTimeUs;
   public long basePosition;
   public long pendingPosition;
   public long stopTimeMs;
   public long pendingStartPosition;
   public long lastLatencyQueryMs;
   public long latencyCorrectionUs;
   /**
    * Reflective handle to AudioTrack.getLatency; it is null when the method is absent or after any
    * failed call, which turns latency correction off.
    */
   public Method getLatencyMethod;
   public long lastHeadPosition;
   public long headWrapCount;
   public long headWrapOffset;
   /**
    * Set by pause so the next backward jump of the head counts as a restart rather than a 32-bit
    * wrap.
    */
   public boolean pendingHeadWrap;
   public long lastPositionCheckMs;
   public long noTimestampStartMs;
   public float playbackSpeed;

   public AudioTimestampTracker(Listener listener, Clock clock, AudioTrack audioTrack, int encoding, int outputPcmFrameSize, int bufferSizeBytes) {
      super();
      this.listener = Preconditions.checkNotNull(listener);
      this.clock = clock;
      this.audioTrack = audioTrack;

      try {
         this.getLatencyMethod = AudioTrack.class.getMethod("getLatency");
      } catch (NoSuchMethodException e) {
         // getLatency is not available; latency correction stays off.
      }

      this.latencySamples = new long[10];
      this.lastSampleTimeUs = -9223372036854775807L;
      this.lastPlaybackPositionUs = -9223372036854775807L;
      this.timestampPoller = new TimestampPoller(this.audioTrack, listener);
      this.sampleRate = this.audioTrack.getSampleRate();
      this.isPassthrough = MediaTimeUtil.isPassthroughEncoding(encoding);
      // Only passthrough output gets a buffer duration, which maybeUpdateLatency subtracts from
      // device latency. Example: 8192 bytes with 4-byte frames is 2048 frames, converted at the
      // track's sample rate.
      this.bufferDurationUs = this.isPassthrough ? MediaTimeUtil.framesToDurationUs(bufferSizeBytes / outputPcmFrameSize, this.sampleRate) : -9223372036854775807L;
      this.lastHeadPosition = 0L;
      this.headWrapCount = 0L;
      this.pendingHeadWrap = false;
      this.headWrapOffset = 0L;
      this.stopTimeMs = -9223372036854775807L;
      this.noTimestampStartMs = -9223372036854775807L;
      this.lastLatencyQueryMs = 0L;
      this.latencyCorrectionUs = 0L;
      this.playbackSpeed = 1.0F;
      this.pendingStartPosition = -9223372036854775807L;
   }

   /**
    * Makes the next head decrease count as a restart, and pauses timestamp polling.
    */
   public void pause() {
      this.pendingHeadWrap = true;
      this.timestampPoller.pause();
   }

   /**
    * Returns the position in microseconds. In play state 1 (stopped) it may fire onStarted, in 2
    * (paused) or any other state it returns the raw value, and in 3 (playing) it smooths the
    * value.
    */
   public long getCurrentPositionUs() {
      AudioTrack audioTrack = Preconditions.checkNotNull(this.audioTrack);
      if (audioTrack.getPlayState() == 3) {
         this.updateLatency();
      }

      long systemTimeUs = this.clock.nanoTime() / 1000L;
      long positionUs;
      boolean hasTimestamp;
      if (this.timestampPoller.hasTimestamp()) {
         positionUs = this.timestampPoller.getTimestampPositionUs(systemTimeUs, this.playbackSpeed);
         hasTimestamp = true;
      } else {
         positionUs = this.estimatePosition(systemTimeUs);
         hasTimestamp = false;
      }

      int playState = audioTrack.getPlayState();
      switch (playState) {
         case 1:
            this.handlePendingStart(positionUs);
            return positionUs;
         case 2:
         default:
            return positionUs;
         case 3:
            // A pending start is checked here when a timestamp was used or when the poller reports
            // no advancing timestamp.
            boolean forceUseEstimate = hasTimestamp || !this.timestampPoller.isTimestampAdvancing();
            if (forceUseEstimate) {
               this.handlePendingStart(positionUs);
            }

            if (this.lastSampleTimeUs != -9223372036854775807L) {
               long positionDelta = positionUs - this.lastPlaybackPositionUs;
               long elapsedTimeSinceLastSampleUs = systemTimeUs - this.lastSampleTimeUs;
               long scaledElapsedUs = MediaTimeUtil.mediaDurationForPlayout(elapsedTimeSinceLastSampleUs, this.playbackSpeed);
               long estimatedPositionUs = this.lastPlaybackPositionUs + scaledElapsedUs;
               long estimatedPositionDiff = Math.abs(estimatedPositionUs - positionUs);
               // Smoothing applies only when the position moved and the extrapolation is within
               // one second of it; the reading is then clamped to plus or minus 10% of the scaled
               // elapsed time. Example: previous 1,000,000 us and scaled elapsed 20,000 us give an
               // extrapolation of 1,020,000 and a tolerance of 2,000, so a reading of 1,030,000
               // becomes 1,022,000.
               if (positionDelta != 0L && estimatedPositionDiff < 1000000L) {
                  long toleranceUs = scaledElapsedUs * 10L / 100L;
                  positionUs = MediaTimeUtil.clamp(positionUs, estimatedPositionUs - toleranceUs, estimatedPositionUs + toleranceUs);
               }
            }

            // Stored after clamping, so the next call extrapolates from the smoothed value.
            this.lastSampleTimeUs = systemTimeUs;
            this.lastPlaybackPositionUs = positionUs;
            return positionUs;
      }
   }

   public boolean isPlaying() {
      return Preconditions.checkNotNull(this.audioTrack).getPlayState() == 3;
   }

   /**
    * True once the head has read zero while playing for at least 200 ms with a positive position;
    * only updateHeadPosition sets noTimestampStartMs, and only on API 29 and below.
    */
   public boolean isStalled(long currentPositionUs) {
      return this.noTimestampStartMs != -9223372036854775807L
         && currentPositionUs > 0L
         && this.clock.elapsedRealtime() - this.noTimestampStartMs >= 200L;
   }

   /**
    * Every 30,000 us it adds a latency sample, unless the head is still at zero. It then refreshes
    * device latency and passes the poller the estimate and whether the correction changed.
    */
   public final void updateLatency() {
      long systemTimeUs = this.clock.nanoTime() / 1000L;
      if (systemTimeUs - this.lastLatencyUpdateUs >= 30000L) {
         long headUs = this.getHeadPositionUs();
         if (headUs == 0L) {
            return;
         }

         this.latencySamples[this.latencyIndex] = MediaTimeUtil.playoutDurationForMedia(headUs, this.playbackSpeed) - systemTimeUs;
         this.latencyIndex = (this.latencyIndex + 1) % 10;
         if (this.latencySampleCount < 10) {
            this.latencySampleCount++;
         }

         this.lastLatencyUpdateUs = systemTimeUs;
         this.latencyAverage = 0L;

         for (int i = 0; i < this.latencySampleCount; i++) {
            // Each sample is divided before summing, so rounding happens per term: samples 5 and 8
            // with a count of 2 average 2 + 4 = 6, not 6.5. Only the first latencySampleCount
            // slots, the written ones, are read.
            this.latencyAverage += this.latencySamples[i] / this.latencySampleCount;
         }
      }

      boolean latencyUpdated = this.maybeUpdateLatency(systemTimeUs);
      long estimatedPositionUs = this.estimatePosition(systemTimeUs);
      this.timestampPoller.maybePollTimestamp(systemTimeUs, this.playbackSpeed, estimatedPositionUs, latencyUpdated);
   }

   public final long getHeadPositionUs() {
      return MediaTimeUtil.framesToDurationUs(this.getPlaybackHeadPosition(), this.sampleRate);
   }

   /**
    * Returns the head position in frames. After resetToPosition it is capped at pendingPosition;
    * otherwise the track is read at most every 5 ms and the 32-bit value is extended by the wrap
    * offset and wrap count.
    */
   public final long getPlaybackHeadPosition() {
      if (this.stopTimeMs != -9223372036854775807L) {
         long playheadUs = this.getPlayheadUs();
         return Math.min(this.pendingPosition, playheadUs);
      } else {
         long currentTimeMs = this.clock.elapsedRealtime();
         if (currentTimeMs - this.lastPositionCheckMs >= 5L) {
            this.updateHeadPosition(currentTimeMs);
            this.lastPositionCheckMs = currentTimeMs;
         }

         // Example: two wraps and a raw head of 100 give 100 + 2 * 4294967296.
         return this.lastHeadPosition + this.headWrapOffset + (this.headWrapCount << 32);
      }
   }

   /**
    * While paused it returns basePosition; otherwise it adds the time since stopTimeMs, scaled by
    * speed and converted with the sample rate.
    */
   public final long getPlayheadUs() {
      AudioTrack audioTrack = Preconditions.checkNotNull(this.audioTrack);
      if (audioTrack.getPlayState() == 2) {
         return this.basePosition;
      } else {
         long currentTimeMs = this.clock.elapsedRealtime();
         long frameCount = MediaTimeUtil.msToUs(currentTimeMs) - this.stopTimeMs;
         long postPausePositionFrames = MediaTimeUtil.mediaDurationForPlayout(frameCount, this.playbackSpeed);
         long playheadPositionUs = MediaTimeUtil.durationUsToFrames(postPausePositionFrames, this.sampleRate);
         return this.basePosition + playheadPositionUs;
      }
   }

   /**
    * With no latency samples the estimate is the head position. With samples it is system time
    * plus the average latency, which maps back to head playout time because each sample is head
    * playout minus system time. The latency correction is then subtracted with a floor of zero,
    * and after resetToPosition the result is capped at pendingPosition.
    */
   public final long estimatePosition(long systemTimeUs) {
      long estimatedPositionUs;
      if (this.latencySampleCount == 0) {
         long playheadUs = this.stopTimeMs != -9223372036854775807L ? MediaTimeUtil.framesToDurationUs(this.getPlayheadUs(), this.sampleRate) : this.getHeadPositionUs();
         estimatedPositionUs = playheadUs;
      } else {
         long currentTimeUs = systemTimeUs + this.latencyAverage;
         long scaledTimeUs = MediaTimeUtil.mediaDurationForPlayout(currentTimeUs, this.playbackSpeed);
         estimatedPositionUs = scaledTimeUs;
      }

      estimatedPositionUs = Math.max(0L, estimatedPositionUs - this.latencyCorrectionUs);
      if (this.stopTimeMs != -9223372036854775807L) {
         long pendingUs = MediaTimeUtil.framesToDurationUs(this.pendingPosition, this.sampleRate);
         return Math.min(pendingUs, estimatedPositionUs);
      } else {
         return estimatedPositionUs;
      }
   }

   /**
    * Fires onStarted once, when the position first reaches pendingStartPosition; the delay is
    * wall-clock now minus the span played since that point, and clearing the field prevents
    * repeats.
    */
   public final void handlePendingStart(long audioTimeUs) {
      if (this.pendingStartPosition != -9223372036854775807L && audioTimeUs >= this.pendingStartPosition) {
         long positionUs = audioTimeUs - this.pendingStartPosition;
         long scaledPositionUs = MediaTimeUtil.playoutDurationForMedia(positionUs, this.playbackSpeed);
         long delayMs = this.clock.currentTimeMillis() - MediaTimeUtil.usToMs(scaledPositionUs);
         this.pendingStartPosition = -9223372036854775807L;
         this.listener.onStarted(delayMs);
      }
   }

   /**
    * Runs only for passthrough output and at most every 500,000 us; the correction is getLatency
    * in ms times 1000 minus bufferDurationUs, floored at zero. Example: 80 ms of latency and a
    * 50,000 us buffer give 30,000 us. A value above 10 s is reported through onInvalidLatency and
    * set to 0. Returns whether the correction changed.
    */
   public final boolean maybeUpdateLatency(long systemTimeUs) {
      long previousLatencyCorrectionUs = this.latencyCorrectionUs;
      if (this.isPassthrough && this.getLatencyMethod != null && systemTimeUs - this.lastLatencyQueryMs >= 500000L) {
         try {
            long deviceLatencyUs = ((Integer)MediaTimeUtil.checkNotNull((Integer)this.getLatencyMethod.invoke(Preconditions.checkNotNull(this.audioTrack)))).intValue()
               * 1000L;
            this.latencyCorrectionUs = deviceLatencyUs - this.bufferDurationUs;
            this.latencyCorrectionUs = Math.max(this.latencyCorrectionUs, 0L);
            if (this.latencyCorrectionUs > 10000000L) {
               this.listener.onInvalidLatency(this.latencyCorrectionUs);
               this.latencyCorrectionUs = 0L;
            }
         } catch (Exception e) {
            // Any failure stops further reflective calls.
            this.getLatencyMethod = null;
         }

         this.lastLatencyQueryMs = systemTimeUs;
      }

      return previousLatencyCorrectionUs != this.latencyCorrectionUs;
   }

   /**
    * Drops latency samples and smoothing state, resets the poller unless a resetToPosition is
    * pending, and takes the current head as basePosition.
    */
   public void reset() {
      this.resetCounters();
      if (this.stopTimeMs == -9223372036854775807L) {
         this.timestampPoller.reset();
      }

      this.basePosition = this.getPlaybackHeadPosition();
   }

   public final void updateHeadPosition(long nowMs) {
      AudioTrack audioTrack = Preconditions.checkNotNull(this.audioTrack);
      int playState = audioTrack.getPlayState();
      if (playState == 1) {
         return;
      } else {
         // Masked so the int reads as unsigned, from 0 to 4294967295 frames.
         long audioTimestampPositionFrames = audioTrack.getPlaybackHeadPosition() & 4294967295L;
         if (Build.VERSION.SDK_INT <= 29) {
            // On API 29 and below, a zero head while playing after a nonzero one is ignored, and
            // the first such time is kept for isStalled.
            if (audioTimestampPositionFrames == 0L && this.lastHeadPosition > 0L && playState == 3) {
               if (this.noTimestampStartMs == -9223372036854775807L) {
                  this.noTimestampStartMs = nowMs;
               }

               return;
            }

            this.noTimestampStartMs = -9223372036854775807L;
         }

         // A smaller raw value after pause adds the last head to the offset; otherwise it counts
         // one 32-bit wrap. Example: a last head of 5000 and a post-pause reading of 200 give a
         // total of 5200.
         if (this.lastHeadPosition > audioTimestampPositionFrames) {
            if (this.pendingHeadWrap) {
               this.headWrapOffset = this.headWrapOffset + this.lastHeadPosition;
               this.pendingHeadWrap = false;
            } else {
               this.headWrapCount++;
            }
         }

         this.lastHeadPosition = audioTimestampPositionFrames;
      }
   }

   public final void resetCounters() {
      this.latencyAverage = 0L;
      this.latencySampleCount = 0;
      this.latencyIndex = 0;
      this.lastLatencyUpdateUs = 0L;
      this.lastPlaybackPositionUs = -9223372036854775807L;
      this.lastSampleTimeUs = -9223372036854775807L;
   }

   /**
    * Latency samples and extrapolation were taken at the old speed, so both are cleared.
    */
   public void setPlaybackSpeed(float speed) {
      this.playbackSpeed = speed;
      this.timestampPoller.reset();
      this.resetCounters();
   }

   /**
    * Freezes the head at basePosition and caps later reads at targetPositionUs; stopTimeMs holds
    * microseconds from msToUs.
    */
   public void resetToPosition(long targetPositionUs) {
      this.basePosition = this.getPlaybackHeadPosition();
      this.stopTimeMs = MediaTimeUtil.msToUs(this.clock.elapsedRealtime());
      this.pendingPosition = targetPositionUs;
   }

   /**
    * stopTimeMs is refreshed only if it is already set. The current head time becomes the pending
    * start, so onStarted fires once playback passes it.
    */
   public void stop() {
      if (this.stopTimeMs != -9223372036854775807L) {
         this.stopTimeMs = MediaTimeUtil.msToUs(this.clock.elapsedRealtime());
      }

      this.pendingStartPosition = this.getHeadPositionUs();
      this.timestampPoller.reset();
   }

   /**
    * Callbacks from the tracker; onStarted and onInvalidLatency are called here, and the listener
    * is also handed to TimestampPoller.
    */
   public interface Listener {
      void onStarted(long delayMs);

      void onInvalidLatency(long latencyUs);

      void onPositionMismatch(long positionFrames, long timestampUs, long systemTimeUs, long playbackPositionUs);

      void onTimestampMismatch(long positionFrames, long timestampUs, long systemTimeUs, long playbackPositionUs);
   }
}
