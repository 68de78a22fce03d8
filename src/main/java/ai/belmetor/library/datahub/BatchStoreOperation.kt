/*
 * Appends one log entry to a batched directory. It runs the provider's batching operations, then
 * calls prepare, then writes through a LogFileWriter, then calls finish. Any exception in that
 * sequence is caught by runCatching and handed to runOrLogAndReport.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

internal class BatchStoreOperation(
    private val logSink: LogEntry,
    private val operationsProvider: BatchOperationsProvider
) : FileOperation<Directory, Unit> {

    override operator fun invoke(directory: Directory) {
        runCatching {
            "[File Op] Storing on batched directory $directory".logDWithThreadName()
            val ops = operationsProvider.operations()
            directory.takeIfExists()?.let {
                "[File Op] Executing ${ops.size} batching ops".logVWithThreadName()
                ops.forEach { op -> op(it) }
                operationsProvider.prepare()
                // The file name is the provider's suffix plus .txt. If the write yields null, the
                // outer let also yields null, so the fallback log below runs and finish is
                // skipped.
                LogFileWriter(logSink, "${operationsProvider.fileSuffix()}.txt")(it)
                    ?.let {
                        operationsProvider.finish()
                    }
            } ?: run {
                "[File Op] Input directory does not exists or writing op yielded null".logDWithThreadName()
            }
        }.runOrLogAndReport("[File Op] Failed to store on batched directory (Hub Op).")
    }
}
