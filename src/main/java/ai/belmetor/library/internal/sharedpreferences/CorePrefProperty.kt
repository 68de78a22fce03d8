package ai.belmetor.library.internal.sharedpreferences

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.percentagefeatures.PercentageFeature
import ai.belmetor.library.percentagefeatures.PercentageFeaturePreferenceStrategy
import ai.belmetor.library.util.nullRetryLazy

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty

/**
 * The name of the main preference file.
 */
internal const val IBG_CORE_PREF_FILE = "instabug"

/**
 * A single instance of the main shared preferences object for the core module.
 * Stays uninitialized while no application context is available.
 */
internal val corePreferences: SharedPreferences? by nullRetryLazy {
    // This yields null until an application context is available.
    Belmetor.getApplicationContext()?.let { context ->
        CoreServiceLocator.getInstabugSharedPreferences(context, IBG_CORE_PREF_FILE)
    }
}


/**
 * A [PreferencesProperty] implementation for all core preferences.
 */
fun <T> corePref(key: String, default: T): ReadWriteProperty<Any?, T> =
    object : PreferencesProperty<T>(key, default) {
        // This is a getter, so the shared preferences are looked up on each read or write, not
        // when the property is created.
        override fun getPref(): SharedPreferences? = corePreferences
    }

/**
 * A [PercentageFeature] preference stored in the core preferences.
 */
internal fun corePercentagePref(
    key: String,
    default: PercentageFeature = PercentageFeature()
): ReadWriteProperty<Any?, PercentageFeature?> =
    coreReadWriteStrategyPreferencesProperty(
        key, default,
        PercentageFeaturePreferenceStrategy() as ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<PercentageFeature?>
    )

/**
 * This is shorthand for the key and default overload. For example, corePref("k" to false) equals
 * corePref("k", false).
 */
fun <T> corePref(
    pair: Pair<String, T>
): ReadWriteProperty<Any?, T> = corePref(pair.first, pair.second)

/**
 * Resolve which instance of PreferencesProperty we need to create based on the given type.
 */
internal fun corePrefFactory(): PreferencesPropertyFactory = object : PreferencesPropertyFactory {
    override fun <T> create(
        key: String,
        default: T
    ): PreferencesProperty<*> {
        // Only a non-null PercentageFeature default matches this type check and gets the
        // PercentageFeature strategy.
        return if (default is PercentageFeature) {
            coreReadWriteStrategyPreferencesProperty(key, default, PercentageFeaturePreferenceStrategy())
        } else {
            coreReadWriteStrategyPreferencesProperty(key, default)
        }
    }
}

/**
 * Without an explicit strategy, values go through PrimitiveReadWriteStrategy.
 */
private fun <T> coreReadWriteStrategyPreferencesProperty(
    key: String,
    default: T,
    strategy: ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<T> =
        PrimitiveReadWriteStrategy() as ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<T>
) = object : ReadWriteStrategyPreferenceProperty<T>(key, default, strategy) {
    override fun getPref(): SharedPreferences? = corePreferences
}
