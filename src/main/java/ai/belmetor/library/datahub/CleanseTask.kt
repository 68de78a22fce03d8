/*
 * Wraps a store's cleanse call as a cleanup action, catching any failure and passing it to
 * runOrLogAndReport with a fixed message.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.logscollection.CleanupAction
import ai.belmetor.library.util.extenstions.runOrLogAndReport

class CleanseTask(private val store: CleanableStore) : CleanupAction {
    override fun invoke() {
        runCatching {
            store.cleanse()
        }.runOrLogAndReport("Error while cleansing data hub.")
    }
}
