/*
 * Adapts PreferencesProperty so each read and write goes through a pluggable strategy that
 * receives the property's key and default value.
 */
package com.instabug.library.internal.sharedpreferences

import android.content.SharedPreferences

abstract class ReadWriteStrategyPreferenceProperty<T>(key: String, defaultValue: T, private val propertyAccessStrategy: ReadWriteStrategy<T>) : PreferencesProperty<T>(key, defaultValue) {

    override fun SharedPreferences.get() = with(propertyAccessStrategy) { get(key, defaultValue) }

    override fun SharedPreferences.Editor.put(value: T) = with(propertyAccessStrategy) { put(key, value) }

    /**
     * put returns the editor so that calls on it can be chained.
     */
    interface ReadWriteStrategy<T> {
        fun SharedPreferences.get(key: String, defaultValue: T): T
        fun SharedPreferences.Editor.put(key: String, value: T): SharedPreferences.Editor
    }
}
