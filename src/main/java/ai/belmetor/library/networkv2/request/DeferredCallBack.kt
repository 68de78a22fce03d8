/*
 * Wraps one SimpleCompletableFuture and exposes it both as Request.Callbacks and as a
 * Future<Runnable>. Every Future method delegates to that future, so get() blocks until a callback
 * or completeIfNotCompleted supplies a Runnable, and the caller then runs it wherever it chooses.
 * Subclasses only implement the two deferred handlers.
 */
package ai.belmetor.library.networkv2.request

import ai.belmetor.library.util.threading.SimpleCompletableFuture
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

// Results are not delivered directly: the future is completed with a Runnable that delivers them.
internal abstract class DeferredCallBack<T, K>(
    private val future: SimpleCompletableFuture<Runnable> = SimpleCompletableFuture(),
) : Request.Callbacks<T, K>, Future<Runnable> {
    final override fun onSucceeded(result: T) {
        future.complete(Runnable {
            deferredOnSucceeded(result)
        })
    }

    final override fun onFailed(error: K) {
        future.complete(Runnable {
            deferredOnFailed(error)
        })
    }

    abstract fun deferredOnSucceeded(result: T)

    abstract fun deferredOnFailed(error: K)

    override fun cancel(mayInterruptIfRunning: Boolean) =
        future.cancel(mayInterruptIfRunning)

    override fun isCancelled() =
        future.isCancelled

    override fun isDone() =
        future.isDone

    override fun get(): Runnable =
        future.get()

    override fun get(timeout: Long, unit: TimeUnit): Runnable =
        future.get(timeout, unit)

    /**
     * The default no-op Runnable lets a waiting get() return when no callback has arrived. The
     * isDone check keeps an already stored result from being replaced.
     */
    fun completeIfNotCompleted(onComplete: Runnable = Runnable { }) {
        if (!isDone) {
            future.complete(onComplete)
        }
    }
}
