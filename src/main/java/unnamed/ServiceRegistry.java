/*
 * Central service locator for the session and repro features: most services sit behind Lazy fields
 * whose provider functions build them on first getValue, and typed getters cast those values.
 * Providers call back into the registry, so reading one service can pull in others; the repro
 * resolver, the basic repro handler and the analytics collector all read the repro config first.
 * Executors, the context and core-locator objects are not stored here and are fetched from their
 * owners on every call. sessionHolder is the only mutable field, and it has no initializer.
 */
package unnamed;

import ai.belmetor.commons.caching.SessionCacheDirectory;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.WatchableSpansCacheDirectory;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.screenshot.analytics.ProductAnalyticsCollector;
import ai.belmetor.library.sessionV3.configurations.IBGSessionCrashesConfigurations;
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController;
import ai.belmetor.library.util.threading.OrderedExecutorService;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.visualusersteps.BasicReproRuntimeConfigurationsHandler;
import ai.belmetor.library.visualusersteps.ReproCapturingProxy;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;
import kotlin.Lazy;

public final class ServiceRegistry {
    // Not created lazily here; stays null until assigned from outside.
    public static CrashSink sessionHolder;
    public static final ServiceRegistry INSTANCE = new ServiceRegistry();
    /**
     * Each Lazy wraps a provider singleton; nothing is built until the matching getter calls
     * getValue.
     */
    public static final Lazy sessionsStore = LazyKt.lazy(SessionsStoreProvider.INSTANCE);
    public static final Lazy sessionDataHandler = LazyKt.lazy(SessionDataHandlerProvider.INSTANCE);
    public static final Lazy sessionStateHolder = LazyKt.lazy(SessionStateHolderProvider.INSTANCE);
    /**
     * Built by AttachmentCacheProvider, whose invoke reads the ordered executor through the static
     * accessor on INSTANCE; INSTANCE is assigned above these fields, and the provider only runs
     * later, on getValue.
     */
    public static final Lazy sessionCacheDirectory = LazyKt.lazy(AttachmentCacheProvider.INSTANCE);
    public static final Lazy sessionScheduler = LazyKt.lazy(SessionSchedulerProvider.INSTANCE);
    public static final Lazy sessionMetadataHandler = LazyKt.lazy(SessionMetadataHandlerProvider.INSTANCE);
    public static final Lazy basicReproHandler = LazyKt.lazy(BasicReproHandlerProvider.INSTANCE);
    public static final Lazy reproConfigurationsResolver = LazyKt.lazy(ReproConfigurationsResolverProvider.INSTANCE);
    public static final Lazy reproConfig = LazyKt.lazy(ReproConfigProvider.INSTANCE);
    public static final Lazy crashSink = LazyKt.lazy(CrashSinkProvider.INSTANCE);
    public static final Lazy eventMapper = LazyKt.lazy(ErrorEventMapperProvider.INSTANCE);
    public static final Lazy sessionLimitPolicy = LazyKt.lazy(LimitConstraintApplierProvider.INSTANCE);
    public static final Lazy productAnalyticsCollector = LazyKt.lazy(ProductAnalyticsCollectorProvider.INSTANCE);

    // Static accessor used by the lazy initializers.
    public static final OrderedExecutorService orderedExecutorOf(ServiceRegistry registry) {
        return registry.getOrderedExecutor();
    }

    public static final SessionStateHolder getSessionStateHolder() {
        // Casts the Lazy value; a provider returning an unrelated type would surface here as
        // ClassCastException.
        return (SessionStateHolder) sessionStateHolder.getValue();
    }

    public static final ReproConfigExtension getReproConfig() {
        return (ReproConfigExtension) reproConfig.getValue();
    }

    public static final CrashSink getCrashSink() {
        return (CrashSink) crashSink.getValue();
    }

    public static final EventMapper getEventMapper() {
        return (EventMapper) eventMapper.getValue();
    }

    public static final ProductAnalyticsCollector getProductAnalyticsCollector() {
        return (ProductAnalyticsCollector) productAnalyticsCollector.getValue();
    }

    public static final SessionCacheDirectory getSessionCacheDirectory() {
        return (SessionCacheDirectory) sessionCacheDirectory.getValue();
    }

    public static final FeatureSessionDataController getFeatureSessionDataController() {
        // Returns a shared singleton directly, not through a Lazy field.
        return DefaultFeatureSessionDataController.INSTANCE;
    }

    public static final SessionsStore getSessionsStore() {
        return (SessionsStore) sessionsStore.getValue();
    }

    public static final SessionLimitPolicy getSessionLimitPolicy() {
        return (SessionLimitPolicy) sessionLimitPolicy.getValue();
    }

    public static final CrashSink getSessionHolder() {
        // May return null while no holder has been assigned.
        return sessionHolder;
    }

    /**
     * Same context as getContext; both read it from Belmetor on every call.
     */
    public final Context getApplicationContext() {
        return Belmetor.getApplicationContext();
    }

    public final SessionScheduler getSessionScheduler() {
        return (SessionScheduler) sessionScheduler.getValue();
    }

    public final ReproConfigurationsResolver getReproConfigurationsResolver() {
        return (ReproConfigurationsResolver) reproConfigurationsResolver.getValue();
    }

    public final ScheduledExecutorService getScheduledExecutor() {
        // Fetched from the PoolProvider singleton on every call; the registry holds no field for
        // it.
        ScheduledExecutorService scheduledExecutor = PoolProvider.getInstance().getScheduledExecutor();
        return scheduledExecutor;
    }

    public final Context getContext() {
        return Belmetor.getApplicationContext();
    }

    public final SessionMetadataHandler getSessionMetadataHandler() {
        return (SessionMetadataHandler) sessionMetadataHandler.getValue();
    }

    public final OrderedExecutorService getOrderedExecutor() {
        // Same pool source as the scheduled executor; the session cache factory reaches it through
        // orderedExecutorOf.
        OrderedExecutorService orderedExecutor = PoolProvider.getInstance().getOrderedExecutor();
        return orderedExecutor;
    }

    public final BasicReproRuntimeConfigurationsHandler getBasicReproRuntimeConfigurationsHandler() {
        // Also read by the resolver provider, so this handler may be created as a side effect of
        // asking for the resolver.
        return (BasicReproRuntimeConfigurationsHandler) basicReproHandler.getValue();
    }

    public final ReproCapturingProxy getReproCompositeProxy() {
        // Delegates to the core service locator on each call; no field here holds the result.
        return CoreServiceLocator.getReproCompositeProxy();
    }

    public final WatchableSpansCacheDirectory getReproScreenshotsCacheDir() {
        return CoreServiceLocator.getReproScreenshotsCacheDir();
    }

    public final IBGSessionCrashesConfigurations getV3SessionCrashesConfigurations() {
        // Read from the core on each call; nothing here stores the crash configurations.
        IBGSessionCrashesConfigurations v3SessionCrashesConfigurations = InstabugCore.getV3SessionCrashesConfigurations();
        return v3SessionCrashesConfigurations;
    }

    public final SessionDataHandler getSessionDataHandler() {
        return (SessionDataHandler) sessionDataHandler.getValue();
    }
}
