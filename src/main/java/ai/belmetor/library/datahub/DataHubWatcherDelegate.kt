package ai.belmetor.library.datahub

import ai.belmetor.library.logscollection.CleanupAction

/** Cleanses the data hub once every watcher of its data agreed. */
class DataHubWatcherDelegate(private val controller: DataHubController) : CleanupAction {
    override fun invoke() {
        controller.cleanse()
    }
}
