/*
 * Reads every file in a batch directory, oldest first, and parses each line as a JSON object. Each
 * object goes to the aggregator, and the result of aggregate is returned. If the directory is
 * missing or listFiles returns null, the aggregator gets nothing. If anything throws, the value
 * comes from the aggregator's result computed after the failure.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.DataAggregator
import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.takeIfExists
import org.json.JSONObject

internal class BatchedLogReader<T>(
    private val aggregator: DataAggregator<T>
) : FileOperation<Directory, T> {

    override fun invoke(directory: Directory): T {
        return runCatching {
            "[File Op] Reading batched logs from directory $directory".logDWithThreadName()
            val all = directory.takeIfExists()?.listFiles()
            "[File Op] Found ${all?.size ?: 0} batch files".logVWithThreadName()
            if(all != null){
                if (all.size > 1) {
                    // Sorting by last-modified time keeps lines in write order across files. With
                    // zero or one file there is nothing to order.
                    all.sortWith(LastModifiedComparator())
                }
                all.asSequence()
                    .map(ReaderOpener::openReader)
                    .forEach { reader ->
                        reader.use {
                            // Each line must hold one complete JSON object. A malformed line
                            // throws, use closes the current reader, and the remaining files are
                            // not read.
                            it.lineSequence()
                                .map(::JSONObject)
                                .forEach(aggregator::add)
                        }
                    }
            } else{
                "[File Op] Input director does not exist".logDWithThreadName()
            }
            aggregator.aggregate()
        }.getOrLogAndReport(
            aggregator.aggregate(),
            message = "[File Op] Failed to read batched logs (Hub Op)."
        )
    }
}
