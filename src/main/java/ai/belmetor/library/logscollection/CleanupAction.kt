package ai.belmetor.library.logscollection

/**
 * Work that cleans stored data: a watcher registry's cleansing once all its watchers agreed, or the
 * removal of stored data that nothing refers to any more.
 */
fun interface CleanupAction {
    fun invoke()
}

/** What a watcher registry runs when all its watchers consented to cleansing. */
typealias CleansingCallback = CleanupAction
