/*
 * Base for a data hub store whose work runs on an ordered executor under a name each subclass
 * supplies. Submitted tasks return futures; executed ones return nothing. Store operations build a
 * file operation, resolve the directory through the subclass's directory provider, pick spans
 * through a selector and run against the directory held in a shared field. Initialization sets
 * that field and must come first; shutdown clears it. Failures inside tasks are caught and logged,
 * and become a false or null result.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.AllSpansMultiSelector
import ai.belmetor.library.internal.filestore.CreateDirectory
import ai.belmetor.library.internal.filestore.DataAggregator
import ai.belmetor.library.internal.filestore.DeleteDirectory
import ai.belmetor.library.internal.filestore.DirectoryOperation
import ai.belmetor.library.internal.filestore.ExistingDirectoryOperation
import ai.belmetor.library.internal.filestore.ExistingDirectorySpanSelector
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.internal.filestore.OperationScopeBuilder
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.SpanSelector
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import java.util.concurrent.Future

abstract class HubDataStore(
    private val executor: OrderedExecutorService,
    private val provider: StoreProvider,
) : DataStore {

    /**
     * Set on initialization and dropped on shutdown, so operations before initialization or after
     * shutdown run against null.
     */
    private var directory: DataHubDirectory? = null
    fun getProvider(): StoreProvider = provider
    /**
     * The future yields true once the directory is set and ensured, and false if that threw.
     */
    open fun initializeStore(opsDirectory: DataHubDirectory) = submitTask {
        runCatching {
            "[Hub] ${getStoreName()} data store is being initialized with ops dir $opsDirectory".logDWithThreadName()
            setDirectory(opsDirectory)
            true
        }.getOrLogAndReport(
            defaultValue = false,
            message = "[Hub] Error while initializing ${getStoreName()} data store."
        )
    }

    private fun runSync(task: () -> Any) {
        task()
    }

    private fun <T> callSync(task: () -> T): T {
        return task()
    }

    /**
     * Tasks are keyed by the subclass's executor name, and the task's return value becomes the
     * future's value.
     */
    fun <T> submitTask(task: () -> T): Future<T> = executor.submit(getExecutorName()) { callSync(task) }

    /**
     * The cast runs on the calling thread before submission, so a span directory of any other type
     * throws here rather than inside the task.
     */
    override fun initialize(spanDirectory: SpanDirectory): Future<*> {
        return initializeStore(spanDirectory as DataHubDirectory)
    }

    override fun insertLog(log: LogEntry) {
        execute {
            runCatching {
                "[Hub] Inserting log in ${getStoreName()} data store".logDWithThreadName()
                runOperation(BatchStoreOperation(log, getProvider()), ExistingDirectorySpanSelector())
            }.runOrLogAndReport("[Hub] Error while store log in ${getStoreName()} data store.")
        }
    }

    /**
     * The future yields the aggregator's result, or null when the operation produced nothing or
     * the read failed.
     */
    override fun retrieveDataAsync(aggregator: DataAggregator<*>, selector: SpanSelector<SpanDirectory, Directory>) = submitTask {
        runCatching {
            "[Hub] Retrieving data from ${getStoreName()} data store".logDWithThreadName()
            queryData(aggregator, selector)
        }.getOrLogAndReport(
            defaultValue = null,
            message = "[Hub] Error while retrieving data from ${getStoreName()} data store."
        )
    }

    /**
     * Runs a provider operation on the selected span; shutdown calls it, and so does the logs
     * store when its feature is off.
     */
    fun runOnProvider(storeProvider: StoreProvider, selector: SpanSelector<SpanDirectory, Directory>): Unit? {
        return runOperation(ProviderOperation(storeProvider), selector) as Unit?
    }

    /**
     * Deletes every span directory but, unlike shutdown, keeps the directory reference.
     */
    override fun cleanse() = submitTask {
        runCatching {
            "[Hub] Cleansing ${getStoreName()} data store".logDWithThreadName()
            clearAllFiles()
            true
        }.getOrLogAndReport(
            defaultValue = false,
            message = "[Hub] Error while cleansing ${getStoreName()} data store."
        )
    }

    fun execute(task: () -> Any) {
        executor.execute(getExecutorName()) {
            runSync(task)
        }
    }

    fun setDirectory(newDirectory: DataHubDirectory) {
        directory = newDirectory
        ensureDirectory()
    }

    /**
     * The unchecked cast lets operations of any result type share one pipeline. The directory
     * provider is wrapped in ExistingDirectoryOperation, and a null result is logged and returned
     * as null.
     */
    fun runOperation(operation: FileOperation<*, *>, selector: SpanSelector<SpanDirectory, Directory>): Any? {
        @Suppress("UNCHECKED_CAST")
        val doneOp = OperationScopeBuilder(operation as FileOperation<Directory, Any?>)
            .inDirectory<Directory>(
                ExistingDirectoryOperation(
                    getDirectoryProvider()
                )
            )
            .onSpan(selector)
            .execute(directory)
        if (doneOp == null) {
            "Operations directory is null (shutdown) or operation exec yielded null".logVWithThreadName()
            return null
        }
        return doneOp
    }

    fun queryData(aggregator: DataAggregator<*>, selector: SpanSelector<SpanDirectory, Directory>): Any? {
        return runOperation(
            BatchedLogReader(aggregator),
            selector
        )
    }

    /**
     * Applies DeleteDirectory to all spans at once, not only the current one.
     */
    fun clearAllFiles() {
        OperationScopeBuilder(DeleteDirectory())
            .inDirectory<Directory>(getDirectoryProvider())
            .onMultiSpans<SpanDirectory>(AllSpansMultiSelector())
            .execute(directory)
    }

    override fun clear() {
        execute {
            runCatching {
                "[Hub] Clearing ${getStoreName()} data store".logDWithThreadName()
                runOperation(
                    ClearStoreOperation(getProvider()),
                    ExistingDirectorySpanSelector()
                )
            }.runOrLogAndReport("Error while clearing batched data store.")
        }
    }

    /**
     * Creates the selected span's directory. setDirectory calls this right after the field
     * changes, and subclasses may override it to skip creation.
     */
    open fun ensureDirectory() {
        OperationScopeBuilder(CreateDirectory())
            .inDirectory<Directory>(getDirectoryProvider())
            .onSpan(ExistingDirectorySpanSelector())
            .execute(directory)
    }

    abstract fun getExecutorName(): String

    abstract fun getStoreName(): String

    abstract fun getDirectoryProvider(): DirectoryOperation

    /**
     * Order matters: the provider operation runs while the span files still exist, then all span
     * directories are deleted and the reference is cleared.
     */
    override fun shutdown(): Future<*> {
        return submitTask {
            runCatching {
                "[Hub] Shutting down ${getStoreName()} data store".logDWithThreadName()
                runOnProvider(
                    provider,
                    ExistingDirectorySpanSelector()
                )
                clearAllFiles()
                directory = null
                true
            }.also {
                // The directory reference is dropped even when shutting down failed
                if (it.exceptionOrNull() != null) directory = null
            }.getOrLogAndReport(
                defaultValue = false,
                message = "[Hub] Error while shutting down ${getStoreName()} data store."
            )
        }
    }
}
