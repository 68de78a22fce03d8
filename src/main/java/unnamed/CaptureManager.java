/*
 * Drives an AnrDetectorThread from SDK lifecycle callbacks and core events, using settings, repro
 * state and a capturing proxy resolved lazily from providers. When isCaptureBlocked is true,
 * onAttach, onStart, onStop and onDestroy return early, while onDetach, events and handleModes
 * still run. onStop posts a report check to an IO thread and tries to start the thread; onStart
 * and onDestroy interrupt it and drop the reference. Core events either re-run the report check,
 * apply fetched features, refresh capture or apply repro modes, and each refresh re-evaluates the
 * proxy before it starts or stops the thread.
 */
package unnamed;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.ReproConfigurations;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.AppUtils;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.visualusersteps.ReproCapturingProxy;

import android.content.Context;
import android.os.Build;

import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class CaptureManager implements SdkLifecycleListener, AnrDetectorCallback {

    /**
     * Each value is created by its provider singleton on the first getter call and reused
     * afterwards, so nothing is fetched from the service locator or registry before then.
     */
    public final Lazy settingsLazy = LazyKt.lazy(SettingsProvider.SETTINGS_PROVIDER);
    public final Lazy reproStateLazy = LazyKt.lazy(ReproStateProvider.REPRO_STATE_PROVIDER);
    public final Lazy proxyLazy = LazyKt.lazy(ProxyProvider.INSTANCE);
    public Context context;
    /**
     * Set only by startCaptureThread, and cleared after an interrupt by onStart, onDestroy and
     * refreshCapture; while it is non-null, shouldStartCapture refuses to create a second thread.
     */
    public AnrDetectorThread captureThread;

    @Override
    public void onAttach(Context context) {
        if (isCaptureBlocked()) {
            return;
        }

        final CaptureManager capture = this;
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                loadReproConfigs(capture);
            }
        });
    }

    /**
     * Stops quietly when the settings manager or its repro configurations are null; otherwise it
     * applies the modes map the same way a ReproState event does.
     */
    public static final void loadReproConfigs(CaptureManager capture) {
        SettingsManager instance = SettingsManager.getInstance();
        if (instance == null) {
            return;
        }
        ReproConfigurations reproConfigurations = instance.getReproConfigurations();
        if (reproConfigurations == null) {
            return;
        }
        capture.handleModes(reproConfigurations.getModesMap());
    }

    @Override
    public void onDetach(Context context) {
        this.context = context;
        getCapturingProxy().evaluate(getReproState());
        getSettings().initialize();
    }

    @Override
    public void onStart() {
        if (isCaptureBlocked()) {
            return;
        }
        // Interrupts and clears the reference, so the next startIfAllowed can create a
        // new thread.
        if (captureThread != null) {
            captureThread.interrupt();
        }
        captureThread = null;
    }

    @Override
    public void onStop() {
        BelmetorSDKLogger.d("BELMETOR-CR", "Waking ANR plugin delegate");
        if (isCaptureBlocked()) {
            return;
        }
        final CaptureManager capture = this;
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                capture.runCaptureCheck();
            }
        });
        // The posted check and this start attempt are not ordered against each other, since only
        // the check runs on the IO thread.
        startIfAllowed();
    }

    @Override
    public void onDestroy() {
        if (isCaptureBlocked()) {
            return;
        }
        if (captureThread != null) {
            captureThread.interrupt();
        }
        captureThread = null;
    }

    public final void handleFetched(final String feature) {
        final CaptureManager capture = this;
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                handleFeatureUpdate(capture, feature);
            }
        });
    }

    public static final void handleFeatureUpdate(CaptureManager capture, String feature) {
        capture.getSettings().handleFeaturesResponse(feature);
        capture.refreshCapture();
    }

    @Override
    public void onEvent(final IBGSdkCoreEvent event) {
        if (Intrinsics.areEqual(event, IBGSdkCoreEvent.NetworkActivated.INSTANCE)) {
            final CaptureManager capture = this;
            PoolProvider.postIOTask(new Runnable() {
                @Override
                public void run() {
                    capture.runCaptureCheck();
                }
            });
        } else if (event instanceof IBGSdkCoreEvent.FeaturesFetched) {
            handleFetched(((IBGSdkCoreEvent.FeaturesFetched) event).getResponse());
        } else if (event instanceof IBGSdkCoreEvent.Features) {
            refreshCapture();
        } else if (event instanceof IBGSdkCoreEvent.ReproState) {
            handleModes(((IBGSdkCoreEvent.ReproState) event).getModesMap());
        }
    }

    @Override
    public void onReproEvent(AnrReport report) {
        // Detected reports are stored with an attempt count of 1; a later runCaptureCheck starts
        // the sync job once the store is non-empty.
        report.setAttemptCount(1);
        AnrReportStore.insert(report);
    }

    public final void handleModes(Map modesMap) {
        getSettings().handle(modesMap);
        getCapturingProxy().evaluate(getReproState());
    }

    public final boolean isCaptureBlocked() {
        // For example, on API 29 this is always false whatever the mode; on API 30 or higher it
        // follows isNewApiModeEnabled.
        return Build.VERSION.SDK_INT >= 30
                && getReproState().isNewApiModeEnabled();
    }

    public final boolean shouldStartCapture() {
        return captureThread == null
                && isReproEnabled()
                && AppUtils.isAppForeground(Belmetor.getApplicationContext());
    }

    public final AnrSettingsHandler getSettings() {
        return (AnrSettingsHandler) settingsLazy.getValue();
    }

    public final AnrConfigProvider getReproState() {
        return (AnrConfigProvider) reproStateLazy.getValue();
    }

    public final ReproCapturingProxy getCapturingProxy() {
        return (ReproCapturingProxy) proxyLazy.getValue();
    }

    public final void refreshCapture() {
        getCapturingProxy().evaluate(getReproState());
        // A blocked or disabled state interrupts and drops any thread; otherwise startIfAllowed
        // still needs no current thread and a foreground app.
        if (!isCaptureBlocked() && isReproEnabled()) {
            startIfAllowed();
        } else {
            if (captureThread != null) {
                captureThread.interrupt();
            }
            captureThread = null;
        }
    }

    public final boolean isReproEnabled() {
        return getReproState().isEnabled();
    }

    public final void startCaptureThread() {
        // If the SDK is disabled, no thread is created and captureThread stays null, so a later
        // startIfAllowed can try again.
        if (Belmetor.isEnabled()) {
            captureThread = new AnrDetectorThread(this, new AnrReport.Factory(), new AnrDetectionPolicy());
            captureThread.start();
        }
    }

    public final void startIfAllowed() {
        if (shouldStartCapture()) {
            startCaptureThread();
        }
    }

    public final void runCaptureCheck() {
        if (getReproState().isEnabled()) {
            AnrMaintenance.prepare();
            int anrCount = AnrReportStore.count();
            // The sync job starts only for a count of at least 1; a count of 0 does not start it.
            boolean hasReports = anrCount > 0;
            if (hasReports == true) {
                AnrSyncJob.getInstance().start();
            }
        }
    }
}
