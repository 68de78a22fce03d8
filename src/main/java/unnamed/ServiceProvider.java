/*
 * Acts as a central service locator. Static lazies build the ordered executor, API store, SHA
 * cache and file cache directory on first use. Other getters forward to ServiceRegistry, core
 * locators or existing singletons. The report store, network job, network manager and rate limiter
 * are cached weakly under their class names in a shared map, with check-and-create done while
 * synchronized on the provider, so a cached object can be collected once nothing else holds it and
 * is rebuilt on the next request. Session stores are built fresh on each getStore call, and a
 * feature flag picks the primary or fallback implementation.
 */
package unnamed;

import ai.belmetor.commons.caching.FileCacheDirectory;
import ai.belmetor.commons.caching.SessionCacheDirectory;
import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.WatchableSpansCacheDirectory;
import ai.belmetor.library.core.eventbus.CurrentActivityLifeCycleEventBus;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.logscollection.DataWatcher;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.limitation.RateLimiter;
import ai.belmetor.library.tracking.FirstFGTimeProvider;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;

public final class ServiceProvider {

    public static final ServiceProvider INSTANCE = new ServiceProvider();

    // Weakly held singletons keyed by class name
    public static final Map instanceCache = new LinkedHashMap();
    /**
     * kotlin.lazy defaults to synchronized mode, so each factory runs at most once, on the first
     * getValue.
     */
    public static final Lazy orderedExecutorLazy = LazyKt.lazy(OrderedExecutorFactory.INSTANCE);
    public static final Lazy apiStoreLazy = LazyKt.lazy(LocalStoreFactory.INSTANCE);
    public static final Lazy shaLazy = LazyKt.lazy(SettingsFactory.INSTANCE);
    public static final Lazy fileCacheDirectoryLazy = LazyKt.lazy(LazyStoreFactory.INSTANCE);

    public final Context getContext() {
        return ServiceRegistry.INSTANCE.getApplicationContext();
    }

    /**
     * Returns null both for a key that was never cached and for a referent that was collected, and
     * callers treat both as a miss. This method takes no lock itself; the callers shown hold the
     * provider's monitor.
     */
    public final Object getCached(String key) {
        WeakReference ref = (WeakReference) instanceCache.get(key);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    public final void putCached(String key, Object value) {
        // Replaces any earlier entry for the key. An entry stays in the map even after its
        // referent is collected.
        instanceCache.put(key, new WeakReference(value));
    }

    public final ShaCache getShaCache() {
        return (ShaCache) shaLazy.getValue();
    }

    public final DataStore getDataStore() {
        return ServiceRegistry.getDataStore();
    }

    public final FileCacheDirectory getFileCacheDirectory() {
        // The lazy produces a SnapshotDirs, which is cast here to FileCacheDirectory.
        return (FileCacheDirectory) fileCacheDirectoryLazy.getValue();
    }

    public final Diagnostics getDiagnostics() {
        return DiagnosticsProvider.get();
    }

    public final CurrentActivityLifeCycleEventBus getCurrentActivityEventBus() {
        return CurrentActivityLifeCycleEventBus.INSTANCE;
    }

    public final DataWatcher getHubDataWatcher() {
        return CoreServiceLocator.getHubDataWatcher();
    }

    public final FirstFGTimeProvider getFirstFGTimeProvider() {
        FirstFGTimeProvider provider = FirstFGTimeProvider.Factory.INSTANCE.invoke();
        return provider;
    }

    public final ScheduledExecutorService getScheduledExecutor() {
        ScheduledExecutorService ses = ServiceRegistry.INSTANCE.getScheduledExecutor();
        return ses;
    }

    public final SystemInfo getSystemInfo() {
        SystemInfo si = ServiceRegistry.getSystemInfo();
        return si;
    }

    public final SessionCacheDirectory getSessionCacheDirectory() {
        SessionCacheDirectory scd = ServiceRegistry.getSessionCacheDirectory();
        return scd;
    }

    public final WatchableSpansCacheDirectory getWatchableSpansCacheDirectory() {
        WatchableSpansCacheDirectory wsc = ServiceRegistry.INSTANCE.getReproScreenshotsCacheDir();
        return wsc;
    }

    public final Settings getSettings() {
        Settings s = ServiceRegistry.INSTANCE.getSettings();
        return s;
    }

    public final ApiStore getApiStore() {
        return (ApiStore) apiStoreLazy.getValue();
    }

    public final OrderedExecutorService getOrderedExecutor() {
        OrderedExecutorService oes = (OrderedExecutorService) orderedExecutorLazy.getValue();
        return oes;
    }

    public final RateLimitPolicy getRateLimitPolicy() {
        return RateLimitPolicy.getInstance();
    }

    public final int getCapacity() {
        return 100;
    }

    public final ReportStore getReportStore() {
        // The lookup and the insert happen in one synchronized block, so two threads cannot both
        // create a store for this key. Once no strong reference remains, a later call may create a
        // new one.
        String key = ClassNameHelper.b(ReportStore.class).toString();
        Object singleton;
        synchronized (this) {
            singleton = getCached(key);
            if (singleton == null) {
                singleton = new InMemoryReportStore();
                putCached(key, singleton);
            }
        }
        return (ReportStore) singleton;
    }

    /**
     * Each call builds a new store. The API store is adapted through StoreAdapter, while the
     * report store and the lazily created services are shared between calls.
     */
    public final SessionStore createPrimaryStore() {
        return new PrimarySessionStore(
                this.getContext(),
                this.getSessionCacheDirectory(),
                StoreAdapter.Factory.INSTANCE.create(this.getApiStore()),
                this.getFirstFGTimeProvider(),
                this.getReportStore(),
                this.getWatchableSpansCacheDirectory()
        );
    }

    public final SessionStore createFallbackStore() {
        return new FallbackSessionStore(
                this.getContext(),
                this.getSessionCacheDirectory(),
                StoreAdapter.Factory.INSTANCE.create(this.getApiStore()),
                this.getFirstFGTimeProvider(),
                this.getReportStore(),
                this.getWatchableSpansCacheDirectory()
        );
    }

    /**
     * The flag is read on each call, so a change applies to stores created afterwards.
     */
    public final SessionStore getStore() {
        SessionStore result;
        if (FeatureFlags2.isPrimaryStoreEnabled()) {
            result = this.createPrimaryStore();
        } else {
            result = this.createFallbackStore();
        }
        return result;
    }

    public final InstabugNetworkJob getInstabugNetworkJob() {
        String key = ClassNameHelper.b(InstabugNetworkJob.class).toString();
        Object singleton;
        synchronized (this) {
            singleton = getCached(key);
            if (singleton == null) {
                singleton = new DefaultNetworkJob();
                putCached(key, singleton);
            }
        }
        return (InstabugNetworkJob) singleton;
    }

    public final NetworkManager getNetworkManager() {
        String key = ClassNameHelper.b(NetworkManager.class).toString();
        Object singleton;
        synchronized (this) {
            singleton = getCached(key);
            if (singleton == null) {
                singleton = new NetworkManager();
                putCached(key, singleton);
            }
        }
        return (NetworkManager) singleton;
    }

    /**
     * The synchronized method uses the same monitor as the synchronized blocks above. While a
     * limiter is cached, the factory argument is ignored, so a different factory passed later has
     * no effect.
     */
    public final synchronized RateLimiter getRateLimiter(Function1 factory) {
        String key = ClassNameHelper.b(RateLimiter.class).toString();

        Object inst = getCached(key);
        if (inst != null) {
            return (RateLimiter) inst;
        }

        RateLimitPolicy policy = ServiceProvider.INSTANCE.getRateLimitPolicy();

        // remaining arguments take their defaults (mask 4)
        RateLimiter limiter = new RateLimiter(
                policy,
                factory,
                null,
                4,
                null
        );

        ServiceProvider.INSTANCE.putCached(key, limiter);
        return limiter;
    }

}
