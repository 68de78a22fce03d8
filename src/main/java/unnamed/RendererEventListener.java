/*
 * A single listener interface that joins the player listener, media source events, transfer meter
 * events and text output. It adds callbacks for audio and video decoder start and release, input
 * format changes, codec and sink errors, dropped and first-rendered frames, and audio track and
 * underrun events. It also has control methods to attach a player, add analytics listeners, pass
 * queue state, mark seeks and release.
 */
package unnamed;

import android.os.Looper;

import java.util.List;

public interface RendererEventListener extends Player.Listener, MediaSourceEventListener, TransferMeter.EventListener, TextOutput {
    void onVideoFrameProcessingOffset(long totalProcessingOffsetUs, int frameCount);

    void notifySeekStarted();

    /**
     * The looper is passed together with the player it belongs to.
     */
    void setPlayer(Player player, Looper looper);

    void onAudioSessionIdChanged(int audioSessionId);

    void updateMediaPeriodQueueInfo(List queue, MediaSource.PeriodId readingPeriod);

    void onAudioTrackInitialized(AudioSinkInfo.TrackConfig config);

    void onAudioTrackReleased(AudioSinkInfo.TrackConfig config);

    void onRendererReadyChanged(int rendererIndex, int trackType, boolean isReady);

    void onAudioSinkError(Exception error);

    void onAudioInputFormatChanged(androidx.media3.common.Format format, DecoderReuseEvaluation decoderReuseEvaluation);

    void onAudioDecoderReleased(String decoderName);

    void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onVideoDecoderReleased(String decoderName);

    /**
     * Further analytics listeners are registered through this same interface.
     */
    void addListener(AnalyticsListener listener);

    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onVideoInputFormatChanged(androidx.media3.common.Format format, DecoderReuseEvaluation decoderReuseEvaluation);

    void onAudioPositionAdvancing(long playoutStartSystemTimeMs);

    void onAudioCodecError(Exception error);

    void onAudioEnabled(DecoderCounters decoderCounters);

    void onVideoDisabled(DecoderCounters decoderCounters);

    void release();

    void onAudioDisabled(DecoderCounters decoderCounters);

    void onDroppedFrames(int count, long elapsedMs);

    void onRenderedFirstFrame(Object output, long renderTimeMs);

    void onVideoCodecError(Exception error);

    void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

    void onVideoEnabled(DecoderCounters decoderCounters);
}
