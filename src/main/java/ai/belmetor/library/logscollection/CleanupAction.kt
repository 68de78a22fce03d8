package ai.belmetor.library.logscollection

/** Work that cleans stored data once everyone watching it agreed. */
fun interface CleanupAction {
    fun invoke()
}

/** What a watcher registry runs when all its watchers consented to cleansing. */
typealias CleansingCallback = CleanupAction
