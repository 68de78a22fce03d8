/*
 * Passes each log entry given to this delegate straight to the store's insertLog, catching any
 * failure and handing it to runOrLogAndReport.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.logscollection.DataDelegate
import ai.belmetor.library.util.extenstions.runOrLogAndReport

internal class DataHubDelegate(private val store: DataStore) : DataDelegate<LogEntry> {

    fun forwardToStore(entry: LogEntry) {
        runCatching {
            store.insertLog(entry)
        }.runOrLogAndReport("Error while delegating data to store.")
    }

    override operator fun invoke(entry: LogEntry) {
        forwardToStore(entry)
    }
}
