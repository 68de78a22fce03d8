package ai.belmetor.library.logscollection

import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import androidx.annotation.WorkerThread

/**
 * A registry that tracks consent-based watchers and automatically performs cleansing of unconsented
 * data once all watchers have provided their consent.
 *
 * @param executor Ordered execution service used to serialize all registry operations. All
 *   mutations happen on this executor's thread, ensuring thread safety.
 * @param onCleanse Callback invoked when all consent watchers have provided consent. This is where
 *   actual cleansing of unconsented data should happen.
 * @param executorKey Key used to route operations to a dedicated thread in the ordered executor.
 */
class WatcherConsentRegistry(
    private val executor: OrderedExecutorService,
    private val onCleanse: CleansingCallback,
    private val executorKey: String,
) : DataWatcher {

    // Internal thread-safe map - all access must go through executor
    private val watcherConsents = mutableMapOf<Int, Boolean?>()

    /**
     * Checks if all watchers have consented and performs cleansing if so.
     *
     * Rules:
     * - If no one is watching (map is empty) → cleanse
     * - If everyone has consented (all values are true) → cleanse
     * - After cleansing is called, reset all consents back to false
     * - If any watcher hasn't consented yet (any value is false), don't cleanse
     *
     * Note: This method contains internal logic only. Thread execution is handled by callers using
     * [executor.execute].
     */
    @WorkerThread
    private fun cleanseUnconsented() {
        // A throwing onCleanse is logged and reported rather than escaping the executor task; the
        // consents are then left as they were, not reset.
        runCatching {
                // Cleanse if empty OR if all entries have consented
                if (watcherConsents.isEmpty() || watcherConsents.values.all { it == true }) {
                    onCleanse.invoke()
                    // Keys are kept and only their values reset, so every current watcher must
                    // consent again before the next cleanse.
                    watcherConsents.keys.forEach { key -> watcherConsents[key] = false }
                }
            }
            .runOrLogAndReport("Couldn't cleanse")
    }

    /** Adds a new watcher with initial consent state of false. If the watcher ID already exists, this operation is ignored to preserve existing consent state. */
    @WorkerThread
    private fun putWatcher(id: Int) {
        // A repeated add keeps the current value, so it never takes back a consent already given.
        if (!watcherConsents.containsKey(id)) {
            watcherConsents[id] = false
        }
    }

    /** Updates an existing watcher's consent state to true. If the watcher ID doesn't exist, this operation is ignored to prevent unauthorized entries. */
    @WorkerThread
    private fun consentWatcher(id: Int) {
        if (watcherConsents.containsKey(id)) {
            watcherConsents[id] = true
            // This consent may have been the last one missing, so the cleanse check runs right
            // away.
            cleanseUnconsented()
        }
    }

    /** Retrieves the consent state of a watcher by its ID. Returns null if watcher doesn't exist, or the boolean value indicating whether the watcher has consented. */
    @WorkerThread
    private fun getWatcherConsent(id: Int): Boolean? {
        return watcherConsents[id]
    }

    /** Removes a watcher from the registry. If the watcher ID doesn't exist, this operation is ignored to prevent invalid removals. */
    @WorkerThread
    private fun removeWatcherEntry(id: Int) {
        if (watcherConsents.containsKey(id)) {
            watcherConsents.remove(id)
            // Removing the last unconsented watcher, or the last watcher of all, can make the
            // check pass and cleanse.
            cleanseUnconsented()
        }
    }

    override fun addWatcher(id: Int) {
        // Returns at once; the change is applied later on the executor thread for executorKey.
        executor.execute(executorKey) { putWatcher(id) }
    }

    override fun consentOnCleansing(id: Int) {
        executor.execute(executorKey) { consentWatcher(id) }
    }

    override fun queryWatcherConsent(id: Int): Boolean? {
        // get() blocks the caller until the task has run on the executorKey thread.
        return executor.submit(executorKey) { getWatcherConsent(id) }.get()
    }

    override fun removeWatcher(id: Int) {
        executor.execute(executorKey) { removeWatcherEntry(id) }
    }

}
