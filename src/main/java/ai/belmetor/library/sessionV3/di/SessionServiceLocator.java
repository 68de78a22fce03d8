/*
 * Central lookup for the session subsystem's collaborators. Most getters return an existing
 * singleton, a few build a new object on every call, and several return an instance held in a lazy
 * field. The lazy fields are filled by small Function0 factory classes, which reach back into this
 * locator's INSTANCE for their own dependencies, so construction waits until first use after class
 * initialization. The rate limiter is cached in a shared map through a weak reference, so it is
 * rebuilt whenever the previous one has been collected.
 */
package ai.belmetor.library.sessionV3.di;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.core.eventbus.V3SessionSyncResultEventBus;
import ai.belmetor.library.core.plugin.Plugin;
import ai.belmetor.library.core.plugin.PluginManager;
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkv2.INetworkManager;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.limitation.RateLimitedFeature;
import ai.belmetor.library.networkv2.limitation.RateLimitedFeatureHolder;
import ai.belmetor.library.networkv2.limitation.RateLimiter;
import ai.belmetor.library.sessionV3.cache.SessionCacheManager;
import ai.belmetor.library.sessionV3.cache.SessionCacheManagerImpl;
import ai.belmetor.library.sessionV3.cache.SessionFeaturesFlagsCacheManager;
import ai.belmetor.library.sessionV3.cache.SessionFeaturesFlagsCacheManagerImpl;
import ai.belmetor.library.sessionV3.configurations.FeatureConfiguration;
import ai.belmetor.library.sessionV3.configurations.FeatureConfigurationImpl;
import ai.belmetor.library.sessionV3.configurations.IBGSessionCrashesConfigurations;
import ai.belmetor.library.sessionV3.configurations.SessionConfigurationChecker;
import ai.belmetor.library.sessionV3.configurations.SessionConfigurations;
import ai.belmetor.library.sessionV3.configurations.SessionConfigurationsImpl;
import ai.belmetor.library.sessionV3.configurations.SessionCrashConfigurationsImpl;
import ai.belmetor.library.sessionV3.manager.SessionManagerImpl;
import ai.belmetor.library.sessionV3.manager.SessionManagerStateProvider;
import ai.belmetor.library.sessionV3.manager.SessionManagerStateProviderImpl;
import ai.belmetor.library.sessionV3.manager.SessionStateManager;
import ai.belmetor.library.sessionV3.providers.ForegroundProcessChecker;
import ai.belmetor.library.sessionV3.providers.SessionDataReadinessProvider;
import ai.belmetor.library.sessionV3.providers.ForegroundChecker;
import ai.belmetor.library.sessionV3.providers.SessionStateProviderImpl;
import ai.belmetor.library.sessionV3.ratingDialogDetection.DefaultKeyboardDetectorFactory;
import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogActivityListener;
import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogDataMapper;
import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogDurationTracker;
import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogTracker;
import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingModeController;
import ai.belmetor.library.sessionV3.sync.OfflineSessionSyncer;
import ai.belmetor.library.sessionV3.sync.SessionBatchingDispatcher;
import ai.belmetor.library.sessionV3.sync.SessionBatchingFilter;
import ai.belmetor.library.sessionV3.sync.SessionMapper;
import ai.belmetor.library.sessionV3.sync.SessionNetworkJobImpl;
import ai.belmetor.library.sessionV3.sync.SessionSyncDispatcher;
import ai.belmetor.library.sessionV3.sync.SessionMapping;
import ai.belmetor.library.sessionV3.sync.SessionBatchingSyncer;
import ai.belmetor.library.sessionV3.sync.SessionBatchingSubmitter;
import ai.belmetor.library.sessionreplay.FrameListener;
import ai.belmetor.library.sessionreplay.di.SessionReplayDependencies;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executor;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;


/**
 * Service locator for session-related classes.
 */
public final class SessionServiceLocator {

    /**
     * Returns the shared ForegroundProcessChecker object, seen through the ForegroundChecker
     * interface.
     */
    public final ForegroundChecker getSessionProvider() {
        return ForegroundProcessChecker.INSTANCE;
    }

    /**
     * Static bridge that lets RatingDialogDetectorFactory reach the private
     * createRatingDialogDetector, and each call yields a new tracker.
     */
    public static final RatingDialogDurationTracker getRatingDialogDetector(SessionServiceLocator instance) {
        return instance.createRatingDialogDetector();
    }

    /**
     * Synchronized on the locator instance, so concurrent registrations made through this method
     * reach the replay listener registry one at a time.
     */
    public final synchronized void registerReplayListener(FrameListener listener) {
        SessionReplayDependencies.INSTANCE.getListenerRegistry().addListener(listener);
    }

    /**
     * Declared before the lazy fields; static initializers run in textual order, and the lazy
     * factories only call back into INSTANCE when a value is first read.
     */
    public final static SessionServiceLocator INSTANCE = new SessionServiceLocator();
    private SessionServiceLocator() {
    }

    /**
     * Kotlin lazy in its default synchronized mode, so the map is created once even when several
     * threads read it first at the same time.
     */
    private static final Lazy cacheMapLazy = LazyKt.lazy(CacheMapFactory.INSTANCE);

    public static final SessionBatchingSubmitter getSyncStrategy() {
        return SessionBatchingDispatcher.instance;
    }

    public static final SessionBatchingSyncer getSyncManager() {
        return OfflineSessionSyncer.instance;
    }

    public static final SessionConfigurations getSessionConfigurations() {
        return SessionConfigurationsImpl.INSTANCE;
    }

    /**
     * The lazy is untyped, so the value is cast; CacheMapFactory always produces this map type.
     */
    private HashMap<String, WeakReference<Object>> getCacheMap() {
        return (HashMap<String, WeakReference<Object>>) cacheMapLazy.getValue();
    }

    /**
     * Every tracker gets its own keyboard detector factory, so trackers built by separate calls
     * share no factory.
     */
    private RatingDialogDurationTracker createRatingDialogDetector() {
        return new RatingDialogTracker(new DefaultKeyboardDetectorFactory());
    }

    /**
     * Built on the first getRatingDialogTracker call by RatingDialogDetectorFactory, which itself
     * calls back into this locator for the executor, configurations and detector.
     */
    private static final Lazy ratingDialogTrackerLazy = LazyKt.lazy(RatingDialogDetectorFactory.INSTANCE);

    /**
     * Value comes from RatingModeControllerFactory; getRatingModeController exposes it as
     * RatingModeController.
     */
    private static final Lazy ratingModeControllerLazy = LazyKt.lazy(RatingModeControllerFactory.INSTANCE);

    public static final RatingModeController getRatingModeController() {
        return (RatingModeController) ratingModeControllerLazy.getValue();
    }

    public static final Plugin getPlugin() {
        return PluginManager.INSTANCE;
    }

    public static final SessionCacheManager getSessionCacheManager() {
        return SessionCacheManagerImpl.INSTANCE;
    }

    /**
     * This getter and getSessionCrashesConfigurations return the same
     * SessionCrashConfigurationsImpl object through two different interfaces.
     */
    public static final SessionConfigurationChecker getCrashConfigurationsProvider() {
        return SessionCrashConfigurationsImpl.INSTANCE;
    }

    public static final IBGSessionCrashesConfigurations getSessionCrashesConfigurations() {
        return SessionCrashConfigurationsImpl.INSTANCE;
    }

    public static final SessionDataReadinessProvider getSessionStateProvider() {
        return SessionStateProviderImpl.INSTANCE;
    }

    public static final SessionStateManager getSessionManager() {
        return SessionManagerImpl.INSTANCE;
    }

    public final V3SessionSyncResultEventBus getSessionSyncResultEventBus() {
        return V3SessionSyncResultEventBus.INSTANCE;
    }

    /**
     * Looks up the limiter by the RateLimiter class name. A missing entry and a cleared weak
     * reference are treated alike, and both build a new limiter for the V3_SESSION feature with
     * the given block. When a live cached limiter exists, the block argument is not used; for
     * example, a second call made while the first limiter is still reachable returns that first
     * limiter with its original block.
     */
    public final RateLimiter getRateLimiter(Function1 block) {
        WeakReference<Object> weakRef = getCacheMap().get(RateLimiter.class.getName());
        RateLimiter rateLimiter;

        if (weakRef == null || (rateLimiter = (RateLimiter) weakRef.get()) == null) {
            RateLimitedFeature rateLimitedFeature = RateLimitedFeature.V3_SESSION;

            rateLimiter = new RateLimiter(
                    new RateLimitedFeatureHolder(rateLimitedFeature),
                    block,
                    rateLimitedFeature
            );

            // Only a weak reference is stored, so the map does not keep the limiter alive; it is
            // reused only while some caller still holds it.
            SessionServiceLocator.INSTANCE.getCacheMap().put(RateLimiter.class.getName(), new WeakReference<>(rateLimiter));
        }

        return rateLimiter;

    }

    public final IBGDbManager getDbManager() {
        return IBGDbManager.getInstance();
    }

    /**
     * Returns null when no application context is available yet; otherwise it returns the private
     * "ibg_session_duration" preferences file.
     */
    public final SharedPreferences getSessionDurationPreferences() {
        final Context context = Belmetor.getApplicationContext();
        if (context != null) {
            return context.getSharedPreferences("ibg_session_duration", Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Builds a new cache manager on every call, combining the feature flags manager with the
     * shared database manager.
     */
    public final SessionFeaturesFlagsCacheManager getFeaturesFlagsCacheManager() {
        return new SessionFeaturesFlagsCacheManagerImpl(FeaturesFlagServiceLocator.getFeatureFlagsManager(), getDbManager());
    }

    /**
     * NetworkManager.newInstance runs on each call, so callers of this getter do not share a
     * network manager.
     */
    public final INetworkManager getNetworkManager() {
        return NetworkManager.newInstance();
    }

    /**
     * Value comes from BatchingFilterFactory; getBatchingFilter exposes it as SessionBatchingFilter.
     */
    private static final Lazy batchingFilterLazy = LazyKt.lazy(BatchingFilterFactory.INSTANCE);

    public final SessionBatchingFilter getBatchingFilter() {
        return (SessionBatchingFilter) batchingFilterLazy.getValue();
    }

    /**
     * Builds a new mapper on every call.
     */
    public final Mapper getMapper() {
        return new RatingDialogDataMapper();
    }

    public final FeatureConfiguration getSessionConfigurationsHolder() {
        return FeatureConfigurationImpl.INSTANCE;
    }

    /**
     * Casts the lazily built RatingDialogDetectionManager to RatingDialogActivityListener; the
     * first call triggers its construction.
     */
    public final RatingDialogActivityListener getRatingDialogTracker() {
        return (RatingDialogActivityListener) ratingDialogTrackerLazy.getValue();
    }

    public final SessionSyncDispatcher getSessionSyncDispatcher() {
        return SessionSyncDispatcher.INSTANCE;
    }

    public final Executor getSessionExecutor() {
        return PoolProvider.getSessionExecutor();
    }

    public final SessionMapping getSessionSyncHelper() {
        return SessionMapper.instance;
    }

    /**
     * Reads the replay configuration on each call, so the result reflects the configuration's
     * current value.
     */
    public final boolean isSessionReplayEnabled() {
        return SessionReplayDependencies.INSTANCE.getConfigurations().isEnabled();
    }

    public final SessionManagerStateProvider getSessionManagerState() {
        return SessionManagerStateProviderImpl.INSTANCE;
    }

    public final InstabugNetworkJob getSessionNetworkJob() {
        return SessionNetworkJobImpl.INSTANCE;
    }
}
