@file:JvmName("LazyKt")

package ai.belmetor.library.util

internal fun <T> nullRetryLazy(lock: Any? = null, initializer: () -> T): Lazy<T> =
    SynchronizedLazy(
        initializer = initializer,
        lock = lock
    )

internal fun <R, T> parameterizedNullRetryLazy(lock: Any? = null, initializer: (R) -> T): ParameterizedLazy<R, T> =
    SynchronizedParameterizedLazy(
        initializer = initializer,
        lock = lock
    )


internal fun <T> weakRetryLazy(lock: Any? = null, initializer: () -> T): Lazy<T> =
    WeakSynchronizedLazy(
        initializer = initializer,
        lock = lock
    )
