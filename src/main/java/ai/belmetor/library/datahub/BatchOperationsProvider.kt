package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation

/**
 * Decides how a store spreads its logs over batch files. BatchStoreOperation runs [operations] on
 * the store's directory, then [prepare], writes the log to "[fileSuffix].txt" and calls [finish]
 * once the write succeeded.
 */
interface BatchOperationsProvider {
    fun operations(): List<FileOperation<Directory, Unit>>

    fun prepare()

    fun fileSuffix(): String

    fun finish()

    /** Forgets the current batch, after the store's files were removed. */
    fun reset()
}

/** The batching provider a hub store writes through. */
typealias StoreProvider = BatchOperationsProvider
