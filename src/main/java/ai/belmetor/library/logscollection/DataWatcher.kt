package ai.belmetor.library.logscollection

/**
 * Keeps collected data until every watcher of it consented to its cleansing. Watchers are known
 * by their ids.
 */
interface DataWatcher {
    fun addWatcher(id: Int)

    fun consentOnCleansing(id: Int)

    /** Null for an unknown watcher. */
    fun queryWatcherConsent(id: Int): Boolean?

    fun removeWatcher(id: Int)
}
