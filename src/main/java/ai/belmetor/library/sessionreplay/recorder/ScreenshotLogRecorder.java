/*
 * Receives screenshot logs from up to two captures, filters them, and writes them through a
 * screenshot sink. The primary capture is always created with mode 0; the secondary uses the
 * configured screenshots mode and is rebuilt whenever that mode changes. Each delivered log is
 * sanitized and transformed. A log with sequence number 2 or 3 is held in pendingLog and only
 * written when the next log arrives or on close; other logs are written at once. Each write
 * returns a new storageLimitState, and once that equals 2, which the log messages call the storage
 * limit, nothing else is written and the recorder closes itself.
 */
package ai.belmetor.library.sessionreplay.recorder;

import ai.belmetor.library.Transformer;
import kotlin.Result;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.sessionreplay.CaptureEligibilityChecker;
import ai.belmetor.library.sessionreplay.ScreenshotFileWriter;
import ai.belmetor.library.sessionreplay.SessionReplayHelper;
import ai.belmetor.library.sessionreplay.ScreenshotWriter;
import ai.belmetor.library.sessionreplay.bitmap.BitmapEncoder;
import ai.belmetor.library.sessionreplay.capturing.CaptureCreator;
import ai.belmetor.library.sessionreplay.capturing.CaptureReceiver;
import ai.belmetor.library.sessionreplay.capturing.SRScreenshotLogCapture;
import ai.belmetor.library.sessionreplay.capturing.ScreenshotLogCaptureFactory;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.model.ScreenshotLog;
import ai.belmetor.library.settings.SdkConfig;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.Predicate;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.RecorderUtilsKt;
import kotlin.Unit;
import kotlin.ResultKt;

public final class ScreenshotLogRecorder implements CaptureReceiver, ScreenshotCaptureControl {
    /**
     * Sequence number of the last log that passed sanitizing and transforming, null until one has.
     */
    private volatile Integer lastLogSource;
    /**
     * Timestamp of the last processed log, 0 until one has passed; it is handed to the eligibility
     * check.
     */
    private volatile long lastLogTimestamp;
    private final SessionReplayConfigurations configurations;
    private final ScreenshotLogCaptureFactory captureFactory;
    private final BitmapEncoder bitmapProvider;
    private final ScreenshotWriter logSink;
    private final Sanitizer sanitizer;
    private final Transformer logProcessor;
    private final SdkConfig settings;
    private final Predicate throttle;
    /**
     * A sequence 2 or 3 log held back so that a following sequence 1 log arriving close in time
     * can replace it.
     */
    private ScreenshotLog pendingLog;
    /**
     * Screenshots mode that the current secondary capture was built with; 0 means no secondary
     * exists.
     */
    private int lastRate;
    private SRScreenshotLogCapture primaryCapture;
    private SRScreenshotLogCapture secondaryCapture;
    /**
     * Result of the last sink write; null before any write. At 2, every capture, request and write
     * path short-circuits, and close does not reset it.
     */
    private Integer storageLimitState;

    /**
     * Falls back to a throttle built from the configurations when the matching default flag is set.
     */
    public ScreenshotLogRecorder(SessionReplayConfigurations configurations,
            ScreenshotLogCaptureFactory captureFactory,
            BitmapEncoder bitmapProvider,
            ScreenshotWriter logSink,
            Sanitizer sanitizer,
            Transformer logProcessor,
            SdkConfig settings,
            Predicate throttle,
            int defaultsMask,
            DefaultConstructorMarker marker) {
        // Only bit 0x80 of defaultsMask matters: with it set, the throttle argument is replaced by
        // a CaptureEligibilityChecker, so a mask of 0x80 ignores the throttle and 0x7F keeps it.
        this(configurations, captureFactory, bitmapProvider, logSink, sanitizer, logProcessor, settings,
                (defaultsMask & 0x80) != 0 ? new CaptureEligibilityChecker(configurations) : throttle);
    }

    public ScreenshotLogRecorder(SessionReplayConfigurations configurations,
            ScreenshotLogCaptureFactory captureFactory,
            BitmapEncoder bitmapProvider,
            ScreenshotWriter logSink,
            Sanitizer sanitizer,
            Transformer logProcessor,
            SdkConfig settings,
            Predicate throttle) {
        this.configurations = configurations;
        this.captureFactory = captureFactory;
        this.bitmapProvider = bitmapProvider;
        this.logSink = logSink;
        this.sanitizer = sanitizer;
        this.logProcessor = logProcessor;
        this.settings = settings;
        this.throttle = throttle;
    }

    /**
     * Repeated calls create the primary capture only once and touch the secondary only when the
     * mode changed.
     */
    @Override
    public void startCapturing() {
        if (this.storageLimitState == null || this.storageLimitState != 2) {
            updateCapturing();
        }
    }

    @Override
    public void refreshCapturing() {
        if (this.storageLimitState == null || this.storageLimitState != 2) {
            updateCapturing();
        }
    }

    /**
     * Returns the timestamp of the last processed log, not a duration.
     */
    @Override
    public long getInterval() {
        return lastLogTimestamp;
    }

    @Override
    public Integer getCaptureMode() {
        return lastLogSource;
    }

    /**
     * Below the limit, eligibility is decided from the throttle, the requesting source and the
     * last processed timestamp.
     */
    @Override
    public boolean requestCapture(int logSource) {
        if (storageLimitState == null || storageLimitState != 2)
            return SessionReplayHelper.checkEligibility(throttle, logSource, getInterval());
        BelmetorSDKLogger.d("BELMETOR-SR",
                String.format("Cannot receive screenshot log: storage limit reached. Log source: %d",
                Arrays.copyOf(new Object[]{Integer.valueOf(logSource)}, 1)));
        return false;
    }

    /**
     * The message is built up front from the incoming log so that it can be used in the error
     * report.
     */
    @Override
    public void deliverCapture(final ScreenshotLog screenshotLog) {
        if (this.storageLimitState == null || this.storageLimitState != 2) {
            String failureMessage = String.format("Failed to receive screenshot log from source: %d",
                    Arrays.copyOf(new Object[]{Integer.valueOf(screenshotLog.getSequenceNumber())}, 1));

            Object result;
            try {
                Result.Companion companion = Result.Companion;
                // Resolves the log held from the previous delivery against this raw log before
                // this one is processed, and clears pendingLog.
                this.flushPending(screenshotLog);

                ScreenshotLog sanitizedLog = (ScreenshotLog) this.sanitizer.sanitize(screenshotLog);
                // A null from the sanitizer or the transformer drops this log without updating the
                // last timestamp or source.
                if (sanitizedLog != null) {
                    ScreenshotLog processedLog = (ScreenshotLog) this.logProcessor.transform(sanitizedLog);
                    if (processedLog != null) {
                        this.lastLogTimestamp = processedLog.getTimestamp();
                        this.lastLogSource = Integer.valueOf(processedLog.getSequenceNumber());

                        // A sequence 2 or 3 log is not written now; close or the next delivery
                        // decides whether it gets written.
                        if (this.isFinished(processedLog)) {
                            this.pendingLog = processedLog;
                            // If the flush above hit the limit, close discards the log just held,
                            // because scheduleCapture also skips at the limit.
                            this.closeIfLimitReached();
                        } else {
                            this.enqueueCapture(processedLog);
                            this.closeIfLimitReached();
                        }
                    }
                }

                result = Unit.INSTANCE;
            } catch (Throwable t) {
                Result.Companion companion = Result.Companion;
                result = ResultKt.createFailure(t);
            }

            Throwable throwable = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (throwable != null) {
                String errorMessage = GenericExtKt.constructErrorMessage(failureMessage, throwable);
                InstabugCore.reportError(throwable, errorMessage);
                BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, throwable);
            }
            // Past this return the state is 2, so the flush below only clears pendingLog, since
            // enqueueCapture writes nothing at the limit.
            return;
        }

        // When storage limit is reached, flush pending and log skip message
        this.flushPending(screenshotLog);
        BelmetorSDKLogger.d("BELMETOR-SR",
                String.format("Skipped screenshot log: storage limit reached. Log source: %d",
                Arrays.copyOf(new Object[]{Integer.valueOf(screenshotLog.getSequenceNumber())}, 1)));
    }

    /**
     * Writes any held log through storeScreenshot rather than saveScreenshot, then releases the
     * secondary before the primary.
     */
    @Override
    public void close() {
        ScreenshotLog pending = this.pendingLog;

        if (pending != null) {
            this.scheduleCapture(pending);
        }

        this.pendingLog = null;

        SRScreenshotLogCapture secondary = this.secondaryCapture;
        if (secondary != null) {
            RecorderUtilsKt.release(secondary);
        }

        SRScreenshotLogCapture primary = this.primaryCapture;
        if (primary != null) {
            RecorderUtilsKt.release(primary);
        }

        this.secondaryCapture = null;
        this.primaryCapture = null;
        // Resetting to 0 makes the next updateCapturing rebuild a secondary for any nonzero mode.
        this.lastRate = 0;
    }

    private void updateCapturing() {
        if (this.primaryCapture == null) {
            SRScreenshotLogCapture primary = CaptureCreator.createCapture(this.captureFactory, 0, this);
            primary.resume();
            this.primaryCapture = primary;
        }

        // Example: lastRate 0, mode 2 and quality 1 build a secondary with mode 2 and set lastRate
        // to 2. With quality 0 nothing changes, lastRate keeps its old value, and a later call
        // with nonzero quality still applies the new mode.
        int newRate = this.configurations.getEffectiveScreenshotsMode();
        if (this.lastRate != newRate && this.settings.getScreenshotQuality() != 0) {
            SRScreenshotLogCapture secondary = this.secondaryCapture;
            if (secondary != null) {
                RecorderUtilsKt.release(secondary);
            }

            this.secondaryCapture = null;

            // A new mode of 0 only releases the old secondary, leaving none running.
            if (newRate != 0) {
                SRScreenshotLogCapture newSecondary = CaptureCreator.createCapture(this.captureFactory, newRate, this);
                newSecondary.resume();
                this.secondaryCapture = newSecondary;
            }

            this.lastRate = newRate;
        }
    }

    private void flushPending(ScreenshotLog current) {
        ScreenshotLog pending = this.pendingLog;
        if (pending != null) {
            this.handlePending(pending, current);
        }

        this.pendingLog = null;
    }

    /**
     * Drops the held log only when the new log has sequence number 1 and falls inside the time
     * window; otherwise the held log is written.
     */
    private void handlePending(ScreenshotLog pending, ScreenshotLog current) {
        if (current.getSequenceNumber() == 1) {
            if (this.isWithinWindow(pending, current)) {
                return;
            }
        }

        this.enqueueCapture(pending);
    }

    /**
     * Example: first at 1000 with buffer size 200 gives a limit of 1700, so a second at 1600 is
     * inside the window and one at 1800 is not.
     */
    private boolean isWithinWindow(ScreenshotLog first, ScreenshotLog second) {
        return second.getTimestamp() <= first.getTimestamp() + 500 + this.settings.getBufferSize();
    }

    private boolean isFinished(ScreenshotLog screenshotLog) {
        return screenshotLog.getSequenceNumber() == 3 || screenshotLog.getSequenceNumber() == 2;
    }

    /**
     * Writes through saveScreenshot and stores whatever state the sink returns, which may be null.
     */
    private void enqueueCapture(ScreenshotLog screenshotLog) {
        if (this.storageLimitState == null || this.storageLimitState != 2) {
            this.storageLimitState = this.logSink.saveScreenshot(new ScreenshotFileWriter(screenshotLog, this.bitmapProvider));
        }
    }

    /**
     * Same as enqueueCapture but through storeScreenshot; it is used only by close for the held
     * log.
     */
    private void scheduleCapture(ScreenshotLog screenshotLog) {
        if (this.storageLimitState == null || this.storageLimitState != 2) {
            this.storageLimitState = this.logSink.storeScreenshot(new ScreenshotFileWriter(screenshotLog, this.bitmapProvider));
        }
    }

    /**
     * Called after each processed log, so reaching the limit releases both captures and stops
     * further capturing.
     */
    private void closeIfLimitReached() {
        if (this.storageLimitState != null && this.storageLimitState == 2) {
            this.close();
        }
    }
}
