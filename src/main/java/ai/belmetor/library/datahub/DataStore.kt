package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.DataAggregator
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.SpanSelector
import java.util.concurrent.Future

/** A store of the data hub: keeps logs in the span's directory and hands them out. */
interface DataStore {
    fun initialize(spanDirectory: SpanDirectory): Future<*>

    fun insertLog(log: LogEntry)

    fun retrieveDataAsync(aggregator: DataAggregator<*>, selector: SpanSelector<SpanDirectory, Directory>): Future<*>

    fun cleanse(): Future<*>

    fun clear()

    fun shutdown(): Future<*>
}
