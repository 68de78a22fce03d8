/*
 * Process-wide accessor for the spans and ANR components. Most getters pass straight through to
 * static locators or to the Belmetor entry point. Three stores are built on first use by Kotlin
 * lazies whose initializer singletons call back into INSTANCE. That only works because INSTANCE is
 * assigned first during class initialization. createStore and createAttachmentStore build a new
 * object on each call.
 */
package unnamed;

import ai.belmetor.commons.caching.FileCacheDirectory;
import ai.belmetor.commons.caching.SessionCacheDirectory;
import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.WatchableSpansCacheDirectory;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.logscollection.DataWatcher;

import android.content.Context;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ComponentProvider {
    public static final ComponentProvider INSTANCE = new ComponentProvider();


    /**
     * LazyKt.lazy uses the synchronized mode by default, so the directory is built once even if
     * several threads read it first at the same time.
     */
    public static final Lazy fileCacheLazy = LazyKt.lazy(SessionStoreInitializer.INSTANCE);


    public static final Lazy reproStoreLazy = LazyKt.lazy(ComposedStoreInitializer.INSTANCE);


    public static final Lazy shaStoreLazy = LazyKt.lazy(AttachmentStoreInitializer.INSTANCE);

    public final NetworkConfig getNetworkConfig() {
        return NetworkConfigProvider.getConfig();
    }

    public final Context getApplicationContext() {
        return Belmetor.getApplicationContext();
    }

    public final FileCacheDirectory getFileCacheDirectory() {
        return (FileCacheDirectory) fileCacheLazy.getValue();
    }

    public final WorkerPool getWorkerPool() {
        return ServiceRegistry.getWorkerPool();
    }

    public final ShaStore getShaStore() {
        return (ShaStore) shaStoreLazy.getValue();
    }

    public final ReproStore getReproStore() {
        return (ReproStore) reproStoreLazy.getValue();
    }

    public final SdkSettings getSdkSettings() {
        return SdkSettingsProvider.getSdkSettings();
    }

    public final SessionCacheDirectory getSessionCacheDirectory() {
        return ServiceRegistry.getSessionCacheDirectory();
    }



    public final SegmentSource createStore() {
        return new DefaultSegmentSource();
    }


    public final WatchableSpansCacheDirectory getReproScreenshotsCacheDir() {
        return CoreServiceLocator.getReproScreenshotsCacheDir();
    }


    public final Storage getStorage() {
        return ServiceRegistry.getStorage();
    }

    public final DataWatcher getHubDataWatcher() {
        return CoreServiceLocator.getHubDataWatcher();
    }

    /**
     * Combines the session cache directory, a new segment source, the screenshots cache directory
     * and the shared lazily built repro store into one AnrMigrator.
     */
    public final AttachmentStore createAttachmentStore() {
        return new AnrMigrator(
                getSessionCacheDirectory(),
                createStore(),
                getReproScreenshotsCacheDir(),
                getReproStore()
        );
    }

    /**
     * Hands out the shared SpansNetworkJob instance, typed as the library's network job.
     */
    public final InstabugNetworkJob getNetworkJob() {
        final SpansNetworkJob job = SpansNetworkJob.getInstance();

        return job;
    }

}
