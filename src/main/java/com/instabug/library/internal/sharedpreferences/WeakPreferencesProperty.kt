package com.instabug.library.internal.sharedpreferences

import android.content.SharedPreferences
import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate to be used for properties that should be stored with SharedPreferences and fetched if
 * the existing instance [T] was garbage collected. This prevents keeping an instance in the
 * heap, which could lead to memory leaks.
 */
abstract class WeakPreferencesProperty<T>(protected val key: String,
                                          private val propertyAccessStrategy: ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<T?>
) : ReadWriteProperty<Any?, T?> {

    abstract val preference: SharedPreferences?

    @Volatile var value: WeakReference<T?>? = null
    /**
     * True once no value is known to exist, so reads skip preferences entirely.
     */
    @Volatile var valueAbsentState: Boolean = false

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        synchronized(this) {
            // If no value was put before and none was persisted before then no need to read the
            // persisted value again, as it will be null. So just return
            if (valueAbsentState)
                return null

            // When the weak reference was cleared, the value is reread from preferences and cached
            // again. Any null result sets the absent flag, including when preferences are
            // unavailable.
            return (value?.get())
                    ?: preference?.let { with(propertyAccessStrategy) { it.get(key, null) } }
                            .also { if (it == null) valueAbsentState = true }
                            .also { value = WeakReference(it) }
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        synchronized(this) {
            this.value = WeakReference(value)
            valueAbsentState = value == null
        }
        // Persisted outside the lock. Concurrent writers may reach preferences in a different
        // order than they updated the cache.
        persistValue(value)
    }

    open fun clear() {
        synchronized(this) {
            value = null
            clearPersistedValue()
            // Reset after removal, so the next read consults preferences again.
            valueAbsentState = false
        }
    }

    protected fun clearPersistedValue() {
        preference?.edit()?.remove(key)?.apply()
    }

    protected fun persistValue(value: T?) {
        preference?.edit()?.let { with(propertyAccessStrategy) { it.put(key, value) } }?.apply()
    }
}
