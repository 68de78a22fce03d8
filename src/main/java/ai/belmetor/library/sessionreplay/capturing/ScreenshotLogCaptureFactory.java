package ai.belmetor.library.sessionreplay.capturing;

import ai.belmetor.library.eventregistry.EventRegistry;
import ai.belmetor.library.screenshot.DefaultScreenshotCaptor;
import ai.belmetor.library.screenshot.ScreenshotCaptor;
import ai.belmetor.library.sessionreplay.capturing.strategies.CapturingStrategy;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.model.ScreenshotLog;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.LayoutCallback;

/**
 * Builds the screenshot captures of a recorder, one a capturing mode:
 * 0 navigation: the shared capturing strategy, fed with the screens the SDK sees change,
 * 1 interactions: a screenshot after each user step,
 * 2 frequency: a screenshot every debouncing duration.
 * The interaction and frequency captures log their screenshots with sequence 2 and 3.
 */
public final class ScreenshotLogCaptureFactory {
    private final Lazy capturingStrategy;
    private final SessionReplayConfigurations configurations;
    private final ScreenshotCaptor screenshotCaptor;
    private final EventRegistry userStepEventRegistry;
    private final SettingsManager settingsManager;

    public ScreenshotLogCaptureFactory(Lazy capturingStrategy, SessionReplayConfigurations configurations,
            ScreenshotCaptor screenshotCaptor, EventRegistry userStepEventRegistry, SettingsManager settingsManager) {
        this.capturingStrategy = capturingStrategy;
        this.configurations = configurations;
        this.screenshotCaptor = screenshotCaptor;
        this.userStepEventRegistry = userStepEventRegistry;
        this.settingsManager = settingsManager;
    }

    /**
     * Bit 4 of the mask leaves the screenshot captor to the SDK's default one.
     */
    public ScreenshotLogCaptureFactory(Lazy capturingStrategy, SessionReplayConfigurations configurations,
            ScreenshotCaptor screenshotCaptor, EventRegistry userStepEventRegistry, SettingsManager settingsManager,
            int mask, DefaultConstructorMarker marker) {
        this(capturingStrategy, configurations,
                (mask & 4) != 0 ? DefaultScreenshotCaptor.getInstance() : screenshotCaptor,
                userStepEventRegistry, settingsManager);
    }

    public SRScreenshotLogCapture create(int mode, CaptureReceiver receiver) {
        if (mode == 0) {
            CapturingStrategy strategy = (CapturingStrategy) capturingStrategy.getValue();
            strategy.setListener(receiver);
            return strategy;
        }
        if (mode == 1) {
            return new InteractionCapture(receiver);
        }
        return new FrequencyCapture(receiver);
    }

    /**
     * Takes a screenshot of the activity in front and delivers it with the given sequence number,
     * when the receiver wants one from that source and screenshots may be taken.
     */
    private void captureFor(final CaptureReceiver receiver, final int sequenceNumber) {
        if (!configurations.isReproScreenshotsEnabled() || settingsManager.isScreenshotByMediaProjectionEnabled()) {
            return;
        }
        if (!receiver.requestCapture(sequenceNumber)) {
            return;
        }
        final Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        screenshotCaptor.capture(new ScreenshotCaptor.CapturingCallback() {
            @Override
            public void onCapturingSuccess(Bitmap bitmap) {
                ScreenshotLog log = ScreenshotLog.ScreenshotLogBuilder.Companion.fromActivity(activity)
                        .setScreenshot(bitmap)
                        .setSequenceNumber(sequenceNumber)
                        .build();
                if (log != null) {
                    receiver.deliverCapture(log);
                }
            }

            @Override
            public void onCapturingFailure(Throwable throwable) {
                BelmetorSDKLogger.e("BELMETOR-SR", "Failed to capture session replay screenshot", throwable);
            }
        });
    }

    /**
     * Captures after every user step posted to the user step registry, from resume() to close().
     */
    private final class InteractionCapture implements SRScreenshotLogCapture, LayoutCallback {
        private final CaptureReceiver receiver;

        InteractionCapture(CaptureReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public void accept(Object event) {
            captureFor(receiver, 2);
        }

        @Override
        public void resume() {
            userStepEventRegistry.addListener(this);
        }

        @Override
        public void close() {
            userStepEventRegistry.removeListener(this);
        }
    }

    /**
     * Captures every debouncing duration, from resume() to close().
     */
    private final class FrequencyCapture implements SRScreenshotLogCapture {
        private final CaptureReceiver receiver;
        private ScheduledFuture<?> task;

        FrequencyCapture(CaptureReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public synchronized void resume() {
            if (task != null) {
                return;
            }
            long period = Math.max(1, configurations.getDebouncingDuration2());
            task = PoolProvider.getInstance().getScheduledExecutor()
                    .scheduleAtFixedRate(() -> captureFor(receiver, 3), period, period, TimeUnit.MILLISECONDS);
        }

        @Override
        public synchronized void close() {
            if (task != null) {
                task.cancel(false);
                task = null;
            }
        }
    }
}
