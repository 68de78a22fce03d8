/*
 * Lazily builds and caches the feature-flag components, keyed by the string form of each
 * interface's Kotlin class and held only through weak references. The manager getter first pulls
 * the configs provider and the database storage, and the configs-handler getter pulls the provider
 * and the manager, so asking for one object can build several. Every getter is static synchronized
 * and reset locks the same class object, so creation and clearing never interleave. An instance is
 * reused only while something else still holds it strongly; once it is collected the next call
 * builds a fresh one.
 */
package ai.belmetor.library.featuresflags.di;

import kotlin.jvm.internal.Reflection;
import ai.belmetor.library.featuresflags.caching.FeatureFlagDao;
import ai.belmetor.library.featuresflags.caching.FeatureFlagsDbStorage;
import ai.belmetor.library.featuresflags.configs.FeatureFlagsConfigsProvider;
import ai.belmetor.library.featuresflags.configs.FeatureFlagsConfigsUpdater;
import ai.belmetor.library.featuresflags.configs.ConfigsHandler;
import ai.belmetor.library.featuresflags.configs.CorePrefsFeatureFlagsConfigsProvider;
import ai.belmetor.library.featuresflags.managers.FeatureFlagsManager;
import ai.belmetor.library.featuresflags.managers.FeatureFlagsManagerImpl;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager;
import ai.belmetor.library.util.threading.PoolProvider;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * Holds the instances references.
 */
public final class FeaturesFlagServiceLocator {
  public static final FeaturesFlagServiceLocator INSTANCE = new FeaturesFlagServiceLocator();
  /**
   * Keeps insertion order; values are weak so this map never keeps a component alive by itself.
   */
  private static final java.util.Map<String, WeakReference<Object>> featureFlagObjectMap =
      new LinkedHashMap<>();

  private FeaturesFlagServiceLocator() {}

  public static void getFeatureFlagsManager$annotations() {}

  public static final synchronized FeatureFlagsManager getFeatureFlagsManager() {
    String simpleName = Reflection.getOrCreateKotlinClass(FeatureFlagsManager.class).toString();

    FeaturesFlagServiceLocator locator = INSTANCE;
    // A null here covers both a key never stored and a referent already collected, and either case
    // rebuilds.
    Object instance = locator.getIfKeyRefExist(simpleName);
    if (instance != null) {
      return (FeatureFlagsManager) instance;
    } else {
      // The nested getters are themselves static synchronized on the same class, which is fine
      // because Java monitors are reentrant.
      instance =
          new FeatureFlagsManagerImpl(
              getFeaturesFlagsConfigsProvider(),
              getFeaturesFlagDBManager(),
              Objects.requireNonNull(PoolProvider.getInstance().getOrderedExecutor()));
      locator.saveRefValues(simpleName, instance);
      return (FeatureFlagsManager) instance;
    }
  }

  public static void getFeaturesFlagDBManager$annotations() {}

  public static final synchronized FeatureFlagDao getFeaturesFlagDBManager() {
    String simpleName = Reflection.getOrCreateKotlinClass(FeatureFlagDao.class).toString();

    FeaturesFlagServiceLocator locator = INSTANCE;
    Object instance = locator.getIfKeyRefExist(simpleName);
    if (instance != null) {
      // Only this getter stores under this key, so the stored value is always a
      // FeatureFlagsDbStorage.
      return (FeatureFlagsDbStorage) instance;
    } else {
      IBGDbManager dbManager = null;
      try {
        dbManager = IBGDbManager.getInstance();
      } catch (Exception e) {
        // the database manager stays null when it is unavailable
      }
      instance = new FeatureFlagsDbStorage(dbManager);
      locator.saveRefValues(simpleName, instance);
      return (FeatureFlagsDbStorage) instance;
    }
  }

  public static void getFeaturesFlagsConfigsHandler$annotations() {}

  public static final synchronized ConfigsHandler getFeaturesFlagsConfigsHandler() {
    String simpleName = Reflection.getOrCreateKotlinClass(ConfigsHandler.class).toString();

    FeaturesFlagServiceLocator locator = INSTANCE;
    Object instance = locator.getIfKeyRefExist(simpleName);
    if (instance != null) {
      return (ConfigsHandler) instance;
    } else {
      // Built from the same cached provider and manager, so while those are still strongly held
      // the handler and the manager share one provider instance.
      instance =
          new FeatureFlagsConfigsUpdater(
              getFeaturesFlagsConfigsProvider(), getFeatureFlagsManager());
      locator.saveRefValues(simpleName, instance);
      return (ConfigsHandler) instance;
    }
  }

  public static void getFeaturesFlagsConfigsProvider$annotations() {}

  public static final synchronized FeatureFlagsConfigsProvider getFeaturesFlagsConfigsProvider() {
    String simpleName = Reflection.getOrCreateKotlinClass(FeatureFlagsConfigsProvider.class).toString();

    FeaturesFlagServiceLocator locator = INSTANCE;
    Object instance = locator.getIfKeyRefExist(simpleName);
    if (instance != null) {
      return (FeatureFlagsConfigsProvider) instance;
    } else {
      instance = new CorePrefsFeatureFlagsConfigsProvider();
      locator.saveRefValues(simpleName, instance);
      return (FeatureFlagsConfigsProvider) instance;
    }
  }

  /**
   * Returns the cached object, or null when the key is absent or its weak reference was cleared.
   */
  private final Object getIfKeyRefExist(String key) {
    Object value = null;
    WeakReference<Object> ref = featureFlagObjectMap.get(key);
    if (ref != null) {
      value = ref.get();
    }

    return value;
  }

  private final void saveRefValues(String key, Object value) {
    // Overwrites any earlier entry for the key, including one whose referent was collected.
    featureFlagObjectMap.put(key, new WeakReference<>(value));
  }

  /**
   * Drops every cached reference; callers already holding objects keep them, but each getter
   * builds new ones afterwards.
   */
  public final void reset() {
    synchronized (FeaturesFlagServiceLocator.class) {
      featureFlagObjectMap.clear();
    }
  }
}
