/*
 * Factory functions that wrap an initializer and optional lock in synchronized lazy holders, cast
 * to Lazy or ParameterizedLazy.
 */
@file:JvmName("LazyKt")

package ai.belmetor.library.util

internal fun <T> nullRetryLazy(lock: Any? = null, initializer: () -> T): Lazy<T> =
    (SynchronizedLazy(
        initializer,
        lock
    ) as Lazy<T>)

/**
 * Like nullRetryLazy, but the initializer takes an argument of type R.
 */
internal fun <R, T> parameterizedNullRetryLazy(lock: Any? = null, initializer: (R) -> T): ParameterizedLazy<R, T> =
    (SynchronizedParameterizedLazy(
        initializer,
        lock
    ) as ParameterizedLazy<R, T>)


/**
 * Same shape, but built on WeakSynchronizedLazy.
 */
internal fun <T> weakRetryLazy(lock: Any? = null, initializer: () -> T): Lazy<T> =
    (WeakSynchronizedLazy(
        initializer,
        lock
    ) as Lazy<T>)
