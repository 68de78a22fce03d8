/*
 * Starts and stops UI trace markers according to feature settings and the platform reported by
 * SettingsManager. Every marker passes through startMarker or stopMarker, which activate or
 * deactivate it and add it to or remove it from the shared uiTraceStorage. primaryMarker and
 * customMarker remember the running markers, so each is started at most once until stopped. The
 * primary-platform check chooses between the primary and the custom marker and also gates the
 * marker from uiTraceFactory. endAllUiTraces, onFeatureStateChanged and initializeAsync post their
 * work to the executor. Each runner catches any Throwable and logs it through TraceLog instead of
 * rethrowing.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Result;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.Executor;
import kotlin.Unit;

public final class UiTraceManager implements UiTraceHandler {

    /**
     * Null until startPrimaryTrace runs; stopPrimaryTrace resets it, so the next start asks the
     * factory again.
     */
    public BaseMarker primaryMarker;

    /**
     * Null while no custom trace runs or after the factory returned null; trackCustomTrace does
     * nothing while it is null.
     */
    public CustomTraceMarker customMarker;

    public final ActivityCallbackDispatcher uiTraceStorage;

    public final DisplayProvider primaryTraceFactory;

    public final DisplayProvider customTraceFactory;

    public final DisplayProvider uiTraceFactory;

    public final Settings featureChecker;
    public final Executor executor;
    public final TraceRecorder uiTraceController;
    public final BelmetorInternalTrackingDelegate trackingDelegate;
    public final ActivityInfoProvider uiTraceConfigProvider;
    public final SettingsManager settingsManager;
    public final ErrorLogger2 logger;
    public final DisplayProvider contextProvider;

    public UiTraceManager(ActivityCallbackDispatcher uiTraceStorage, DisplayProvider primaryTraceFactory, DisplayProvider customTraceFactory, DisplayProvider uiTraceFactory, Settings featureChecker, Executor executor, TraceRecorder uiTraceController, BelmetorInternalTrackingDelegate trackingDelegate, ActivityInfoProvider uiTraceConfigProvider, SettingsManager settingsManager, ErrorLogger2 logger, DisplayProvider contextProvider) {
        this.uiTraceStorage = uiTraceStorage;
        this.primaryTraceFactory = primaryTraceFactory;
        this.customTraceFactory = customTraceFactory;
        this.uiTraceFactory = uiTraceFactory;
        this.featureChecker = featureChecker;
        this.executor = executor;
        this.uiTraceController = uiTraceController;
        this.trackingDelegate = trackingDelegate;
        this.uiTraceConfigProvider = uiTraceConfigProvider;
        this.settingsManager = settingsManager;
        this.logger = logger;
        this.contextProvider = contextProvider;
    }

    /**
     * Returns its argument, so callers can start a marker and assign or return it in one step.
     */
    public final BaseMarker startMarker(BaseMarker baseMarker) {
        baseMarker.activate();
        this.uiTraceStorage.add(baseMarker);
        return baseMarker;
    }

    public final BaseMarker stopMarker(BaseMarker baseMarker) {
        baseMarker.deactivate();
        this.uiTraceStorage.remove(baseMarker);
        return baseMarker;
    }

    public final long currentTimestamp() {
        // Builds a new clock object on every call; the platform check decides which of its two
        // timestamps is used.
        ClockSource2 clockSource2 = new ClockSource2();
        if (isPrimaryPlatform()) {
            return clockSource2.platformTimestamp();
        }
        return clockSource2.defaultTimestamp();
    }

    public final boolean isPrimaryPlatform() {
        // Reads the platform for the current context on every call, so the answer can change
        // between calls; code 2 selects the primary path.
        return this.settingsManager.getEarlyCurrentPlatform((Context) this.contextProvider.invoke()) == 2;
    }

    public static final void handleFeatureStateChanged(UiTraceManager uiTraceManager) {
        ErrorLogger2 errorLogger2 = uiTraceManager.logger;
        Object obj;
        try {
            Result.Companion companion = Result.Companion;
            // If applyFeatureState throws, updateUiTrace is skipped and the error is logged.
            uiTraceManager.applyFeatureState();
            uiTraceManager.updateUiTrace();
            obj = Unit.INSTANCE;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            obj = ResultKt.createFailure(th);
        }
        // The Result wrapping acts as a catch-all: any Throwable ends up here and is logged, never
        // rethrown.
        Throwable th2 = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
        if (th2 != null) {
            TraceLog.logError(errorLogger2, "Error while handling UiTrace feature state changed", th2);
        }
    }

    public final BaseMarker updateUiTrace() {
        // The factory may return null; then nothing is started or stopped and null is returned.
        BaseMarker baseMarker = (BaseMarker) this.uiTraceFactory.invoke();
        if (baseMarker != null) {
            if (isUiTraceEnabled()) {
                return startMarker(baseMarker);
            }
            return stopMarker(baseMarker);
        }
        return null;
    }

    public final void startCustomTrace() {
        // Prevents a second custom marker. A null from the factory leaves the field null, so a
        // later call tries again.
        if (this.customMarker == null) {
            CustomTraceMarker customTraceMarker = (CustomTraceMarker) this.customTraceFactory.invoke();
            if (customTraceMarker != null) {
                startMarker(customTraceMarker);
            } else {
                customTraceMarker = null;
            }
            this.customMarker = customTraceMarker;
        }
    }

    public static final void endAllTraces(UiTraceManager uiTraceManager, long timestamp) {
        ErrorLogger2 errorLogger2 = uiTraceManager.logger;
        Object obj;
        try {
            Result.Companion companion = Result.Companion;
            Activity currentActivity = uiTraceManager.trackingDelegate.getCurrentActivity();
            // With no current activity there is nothing to end, and the call completes quietly.
            if (currentActivity != null) {
                uiTraceManager.uiTraceController.endAll(TraceUtils.createTraceEnd(currentActivity, uiTraceManager.uiTraceConfigProvider, timestamp));
            }
            obj = Unit.INSTANCE;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            obj = ResultKt.createFailure(th);
        }
        Throwable th2 = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
        if (th2 != null) {
            TraceLog.logError(errorLogger2, "An error occurred while ending all UiTraces", th2);
        }
    }

    public final void startPrimaryTrace() {
        if (this.primaryMarker == null) {
            // A null from the factory makes startMarker throw before the field is set; the runners
            // in this class catch and log that.
            this.primaryMarker = startMarker((BaseMarker) this.primaryTraceFactory.invoke());
        }
    }

    public final void startTraces() {
        // Exactly one of the two markers is started, chosen by platform.
        if (isPrimaryPlatform()) {
            startPrimaryTrace();
            return;
        }
        startCustomTrace();
    }

    public final void applyFeatureState() {
        if (this.featureChecker.isUiTracesEnabled()) {
            startTraces();
            return;
        }
        stopTraces();
    }

    public final void stopTraces() {
        stopPrimaryTrace();
        stopCustomTrace();
        // Clears the controller only after both markers have been stopped.
        this.uiTraceController.clear();
    }

    public final void stopCustomTrace() {
        CustomTraceMarker customTraceMarker = this.customMarker;
        if (customTraceMarker != null) {
            stopMarker(customTraceMarker);
        }
        // Cleared even when it was already null, so a later start builds a new marker.
        this.customMarker = null;
    }

    public final void stopPrimaryTrace() {
        BaseMarker baseMarker = this.primaryMarker;
        if (baseMarker != null) {
            stopMarker(baseMarker);
        }
        this.primaryMarker = null;
    }

    public final boolean isUiTraceEnabled() {
        // Both conditions are required; on other platforms updateUiTrace always stops the
        // uiTraceFactory marker.
        return isPrimaryPlatform() && this.featureChecker.isPlatformUiTracesEnabled();
    }

    public static final void initializeOnExecutor(UiTraceManager uiTraceManager) {
        uiTraceManager.initialize();
    }

    @Override
    public void trackCustomTrace(String str, long j, long j2) {
        CustomTraceMarker customTraceMarker = this.customMarker;
        if (customTraceMarker != null) {
            customTraceMarker.trackTrace(str, j, j2);
        }
    }

    @Override
    public void endAllUiTraces() {
        // The end timestamp is taken on the calling thread.
        final long timestamp = currentTimestamp();
        final UiTraceManager uiTraceManager = this;
        // Taking the timestamp before posting keeps executor queue delay out of the end time.
        uiTraceManager.executor.execute(new Runnable() {
            @Override
            public final void run() {
                UiTraceManager.endAllTraces(uiTraceManager, timestamp);
            }
        });
    }

    @Override
    public void initialize() {
        ErrorLogger2 errorLogger2 = this.logger;
        Object obj;
        try {
            Result.Companion companion = Result.Companion;
            // Starts the uiTraceFactory marker only when the platform trace flag is on, then the
            // primary or custom trace when UI traces are enabled. Nothing is stopped here.
            if (isUiTraceEnabled()) {
                BaseMarker baseMarker = (BaseMarker) this.uiTraceFactory.invoke();
                if (baseMarker != null) {
                    startMarker(baseMarker);
                }
            }
            if (this.featureChecker.isUiTracesEnabled()) {
                startTraces();
            }
            obj = Unit.INSTANCE;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            obj = ResultKt.createFailure(th);
        }
        Throwable th2 = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
        if (th2 != null) {
            TraceLog.logError(errorLogger2, "Error while initializing Ui traces feature", th2);
        }
    }

    @Override
    public void onFeatureStateChanged() {
        final UiTraceManager uiTraceManager = this;
        // Runs handleFeatureStateChanged on the executor, so the caller never sees its errors.
        uiTraceManager.executor.execute(new Runnable() {
            @Override
            public final void run() {
                UiTraceManager.handleFeatureStateChanged(uiTraceManager);
            }
        });
    }

    @Override
    public void initializeAsync() {
        final UiTraceManager uiTraceManager = this;
        // Same work as initialize, but run on the executor instead of the caller's thread.
        uiTraceManager.executor.execute(new Runnable() {
            @Override
            public final void run() {
                UiTraceManager.initializeOnExecutor(uiTraceManager);
            }
        });
    }

    @Override
    public void initializeSkippingConfigCheck() {
        ErrorLogger2 errorLogger2 = this.logger;
        Object obj;
        try {
            Result.Companion companion = Result.Companion;
            // Unlike initialize, no feature flag is read: the platform alone decides the
            // uiTraceFactory marker, and startTraces always runs.
            if (isPrimaryPlatform()) {
                BaseMarker baseMarker = (BaseMarker) this.uiTraceFactory.invoke();
                if (baseMarker != null) {
                    startMarker(baseMarker);
                }
            }
            startTraces();
            obj = Unit.INSTANCE;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            obj = ResultKt.createFailure(th);
        }
        Throwable th2 = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
        if (th2 != null) {
            TraceLog.logError(errorLogger2, "Error while initializing Ui traces feature (skip config check)", th2);
        }
    }
}
