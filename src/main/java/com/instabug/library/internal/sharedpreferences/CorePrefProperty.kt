/*
 * Builds property delegates backed by the core preference file named by IBG_CORE_PREF_FILE. The
 * file is opened through the service locator once an application context exists. corePref
 * delegates to PreferencesProperty directly, while the percentage and factory variants route reads
 * and writes through ReadWriteStrategyPreferenceProperty with a chosen strategy.
 */
package com.instabug.library.internal.sharedpreferences

import android.content.SharedPreferences
import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.percentagefeatures.PercentageFeature
import com.instabug.library.percentagefeatures.PercentageReadWriteStrategy
import com.instabug.library.util.nullRetryLazy
import kotlin.properties.ReadWriteProperty

const val IBG_CORE_PREF_FILE = "instabug"

/**
 * Evaluates to null while Instabug.getApplicationContext() returns null.
 */
val corePreferences: SharedPreferences? by nullRetryLazy {
    Instabug.getApplicationContext()?.let {
        CoreServiceLocator.getInstabugSharedPreferences(it, IBG_CORE_PREF_FILE)
    }
}

fun <T> corePref(key: String, defaultValue: T): ReadWriteProperty<Any?, T> = object : PreferencesProperty<T>(key, defaultValue) {
    // Reads corePreferences on every access instead of capturing it when the delegate is built.
    override val pref: SharedPreferences?
        get() = corePreferences
}
/**
 * Pair form of corePref, so corePref("k" to 0) is the same as corePref("k", 0).
 */
fun <T> corePref(keyValue: Pair<String, T>): ReadWriteProperty<Any?, T> = corePref(keyValue.first, keyValue.second)

/**
 * The default value is a fresh PercentageFeature built with its no-argument constructor.
 */
fun corePercentagePref(key: String, defaultValue: PercentageFeature = PercentageFeature()): ReadWriteProperty<Any?, PercentageFeature?> = coreReadWriteStrategyPreferencesProperty(key, defaultValue, PercentageReadWriteStrategy())

fun corePrefFactory(): PreferencesPropertyFactory = object : PreferencesPropertyFactory {
    override fun <T> create(key: String, defaultValue: T): PreferencesProperty<T> {
        // Only a non-null PercentageFeature default gets the percentage strategy. Every other
        // type, and a null default, uses DefaultReadWriteStrategy.
        return when (defaultValue) {
            is PercentageFeature -> coreReadWriteStrategyPreferencesProperty(
                key,
                defaultValue,
                PercentageReadWriteStrategy()
            ) as PreferencesProperty<T>
            else -> coreReadWriteStrategyPreferencesProperty(
                key,
                defaultValue
            )
        }
    }
}

/**
 * When no strategy is passed, DefaultReadWriteStrategy is used, as in the factory's else branch.
 */
private fun <T> coreReadWriteStrategyPreferencesProperty(key: String, defaultValue: T, strategy: ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<T> = DefaultReadWriteStrategy()): PreferencesProperty<T> = object : ReadWriteStrategyPreferenceProperty<T>(key, defaultValue, strategy) {
    override val pref: SharedPreferences?
        get() = corePreferences
}
