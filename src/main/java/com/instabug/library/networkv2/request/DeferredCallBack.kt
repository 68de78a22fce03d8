package com.instabug.library.networkv2.request

import com.instabug.library.util.threading.SimpleCompletableFuture
import java.util.concurrent.Future

/**
 * A specialized implementation of [Request.Callbacks] that defers the execution of callbacks
 * using a [SimpleCompletableFuture].
 *
 * @param T The type of the response result.
 * @property future The internal [SimpleCompletableFuture] that handles the deferred execution
 * of the callback runnables.
 */
internal abstract class DeferredCallBack<T, K>(
    private val future: SimpleCompletableFuture<Runnable> = SimpleCompletableFuture()
) : Request.Callbacks<T, K>, Future<Runnable> by future {

    /**
     *  we need to deferred the execution of abstracted onSucceeded(), so me make declare abstracted method deferredOnSucceeded
     *  that we should override and let the implementer of the abstract class handle them , but at the moment that we should execute these callback we declare runnable
     *  to call the abstracted method deferredOnSucceeded and we pass it to completable  future to get it later
     */
    final override fun onSucceeded(result: T) {
        // The handler does not run here. It is wrapped in a runnable and stored in the future, and
        // it runs only when whoever gets the runnable calls it, on that caller's thread.
        future.complete {
            deferredOnSucceeded(result)
        }
    }

    /**
     * Called only when the stored runnable is run, not when the request reports success.
     */
    abstract fun deferredOnSucceeded(result: T)

    /**
     *  we need to deferred the execution of abstracted onFailed(), so me make declare abstracted method deferredOnFailed()
     *  that we should override and let the implementer of the abstract class handle them , but at the moment that we should execute these callback we declare runnable
     *  to call the abstracted method deferredOnFailed and we pass it to completable  future to get it later
     */
    final override fun onFailed(error: K) {
        future.complete {
            deferredOnFailed(error)
        }
    }

    abstract fun deferredOnFailed(error: K)

    /**
     * Completes the future with the given runnable (an empty one by default) if it is not completed yet.
     */
    fun completeIfNotCompleted(runnable: Runnable = Runnable {}) {
        // Skipping a done future keeps an already stored success or failure runnable from being
        // replaced. The default no-op only releases anyone waiting on get().
        if (!isDone) {
            future.complete(runnable)
        }
    }
}
