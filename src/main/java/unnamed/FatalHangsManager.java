/*
 * Drives fatal-hang detection across the SDK lifecycle. It owns a detector thread, which is
 * started on onStart and on feature updates when the config is enabled and an activity is started,
 * and interrupted on onStop, on onDestroy or when the feature turns off. The config, the config
 * handler and the repro proxy are resolved lazily from the service locator. Core events are routed
 * to handlers: network activation syncs the cached hangs, and repro-state and features events
 * update the handler and re-evaluate the repro proxy. Detected hangs are saved to the cache and
 * then synced, and disabling the feature deletes cached hangs on the IO executor.
 */
package unnamed;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.ReproConfigurations;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.visualusersteps.ReproCapturingProxy;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FatalHangsManager implements SdkLifecycleListener {
    public final LazyValue lazyConfigHandler;
    public final LazyValue lazyConfig;
    /**
     * Handed to the service locator each time a detector thread is created.
     */
    public final Function1 onHangDetected;
    public final LazyValue lazyReproProxy;
    /**
     * Null whenever no detector runs. startDetection checks it so that no second thread is made,
     * and stopDetection clears it.
     */
    public Thread detectorThread;

    public FatalHangsManager() {
        // Stores a detected hang and syncs the cached hangs.
        final class HangDetectedCallback extends Lambda implements Function1 {
            public HangDetectedCallback() {
                super(1);
            }

            /**
             * Saves the hang to the cache before the sync runs.
             */
            public final void onHang(FatalHang hang) {
                FatalHangsServiceLocator.INSTANCE.getCacheManager().save(hang, Belmetor.getApplicationContext());
                FatalHangsManager.syncFromCallback(FatalHangsManager.this);
            }

            @Override
            public Object invoke(Object obj) {
                onHang((FatalHang) obj);
                return Unit.INSTANCE;
            }
        }
        // Each lazy value defers its locator lookup until the first getValue call.
        this.lazyConfigHandler = LazyKt.lazy(FatalHangsHandlerProvider.INSTANCE);
        this.lazyConfig = LazyKt.lazy(ConfigProvider.INSTANCE);
        this.onHangDetected = new HangDetectedCallback();
        this.lazyReproProxy = LazyKt.lazy(ProxyProvider.INSTANCE);
    }

    public static final void syncFromCallback(FatalHangsManager manager) {
        manager.syncCachedHangs();
    }

    /**
     * Runs from the IO task posted by onAttach. It applies the saved repro modes only if the
     * settings and their repro configuration exist, and then syncs the cached hangs in either
     * case.
     */
    public static final void initFromSettings(FatalHangsManager manager) {
        SettingsManager mInstance = SettingsManager.getInstance();
        if (mInstance != null) {
            ReproConfigurations reproConfigurations = mInstance.getReproConfigurations();
            if (reproConfigurations != null) {
                manager.handleReproModes(reproConfigurations.getModesMap());
            }
        }
        manager.syncCachedHangs();
    }

    /**
     * The response goes to the handler before onFeaturesUpdated reads the config and acts on it.
     */
    private final void handleFeaturesResponse(String str) {
        getConfigHandler().handleResponse(str);
        onFeaturesUpdated();
    }

    /**
     * Passes the modes map to the handler and then re-evaluates the repro proxy against the
     * current config.
     */
    private final void handleReproModes(Map map) {
        getConfigHandler().handle(map);
        getReproProxy().evaluate(getConfig());
    }

    private final void clearCachedHangsAsync() {
        ThreadPoolExecutor executor = FatalHangsServiceLocator.INSTANCE.getIoExecutor();
        // With no IO executor, the delete is skipped.
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    FatalHangsManager.clearCachedHangs();
                }
            });
        }
    }

    private static final void clearCachedHangs() {
        FatalHangsServiceLocator locator = FatalHangsServiceLocator.INSTANCE;
        locator.getCacheManager().deleteAll(locator.getContext());
    }

    private final FatalHangsConfigHandler getConfigHandler() {
        return (FatalHangsConfigHandler) this.lazyConfigHandler.getValue();
    }

    private final ReproCapturingProxy getReproProxy() {
        return (ReproCapturingProxy) this.lazyReproProxy.getValue();
    }

    /**
     * When enabled, startDetection runs, and it does nothing if a thread already runs or no
     * activity is started. When disabled, the thread is stopped and the cached hangs are deleted
     * asynchronously.
     */
    private final void onFeaturesUpdated() {
        getReproProxy().evaluate(getConfig());
        if (getConfig().isEnabled()) {
            startDetection();
        } else {
            stopDetection();
            clearCachedHangsAsync();
        }
    }

    /**
     * The event is ignored while the feature is disabled.
     */
    private final void onNetworkActivated() {
        if (getConfig().isEnabled()) {
            syncCachedHangs();
        }
    }

    // Starts the detector thread only when enabled, not yet running and an activity is started.
    private final void startDetection() {
        if (getConfig().isEnabled() && this.detectorThread == null && hasStartedActivities()) {
            // The thread is started before it is stored, and it receives onHangDetected for
            // reporting hangs.
            Thread thread = FatalHangsServiceLocator.INSTANCE.createDetectorThread(this.onHangDetected);
            thread.start();
            this.detectorThread = thread;
        }
    }

    public final FatalHangsConfig getConfig() {
        return (FatalHangsConfig) this.lazyConfig.getValue();
    }

    public final boolean hasStartedActivities() {
        return InstabugCore.getStartedActivitiesCount() > 0;
    }

    private final void syncCachedHangs() {
        // Holds a lock on the class-name string from getName while the sync manager syncs.
        synchronized (FatalHangsManager.class.getName()) {
            FatalHangsServiceLocator.INSTANCE.getSyncManager().sync();
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onAttach(Context context) {
        // Settings-based initialization and the first sync go to PoolProvider's IO task helper
        // rather than running inline.
        PoolProvider.postIOTaskWithCheck(new Runnable() {
            @Override
            public final void run() {
                FatalHangsManager.initFromSettings(FatalHangsManager.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        stopDetection();
    }

    @Override
    public void onStart() {
        startDetection();
    }

    @Override
    public void onStop() {
        stopDetection();
    }

    @Override
    public void onEvent(IBGSdkCoreEvent iBGSdkCoreEvent) {
        // Network activation is matched by equality with its singleton, and the other events by
        // type. Any other event is ignored.
        if (Intrinsics.areEqual(iBGSdkCoreEvent, IBGSdkCoreEvent.NetworkActivated.INSTANCE)) {
            SdkLogger.debug("Fatal hangs received network activated event");
            onNetworkActivated();
        } else if (iBGSdkCoreEvent instanceof IBGSdkCoreEvent.ReproState) {
            handleReproModes(((IBGSdkCoreEvent.ReproState) iBGSdkCoreEvent).getModesMap());
        } else if (iBGSdkCoreEvent instanceof IBGSdkCoreEvent.FeaturesFetched) {
            handleFeaturesResponse(((IBGSdkCoreEvent.FeaturesFetched) iBGSdkCoreEvent).getResponse());
        } else if (iBGSdkCoreEvent instanceof IBGSdkCoreEvent.Features) {
            onFeaturesUpdated();
        }
    }

    @Override
    public void onDetach(Context contextRef) {
        // Resets the handler and re-evaluates the repro proxy. The detector thread is left as it
        // is.
        getConfigHandler().reset();
        getReproProxy().evaluate(getConfig());
    }

    /**
     * With no thread running, this only leaves the field null. The thread is interrupted but not
     * joined.
     */
    private final void stopDetection() {
        Thread thread = this.detectorThread;
        if (thread != null) {
            thread.interrupt();
        }
        this.detectorThread = null;
    }
}
